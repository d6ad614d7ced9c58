/*
 * Declares what a zip-like archive source must offer: its entries, lookup by name, per-entry
 * streams that may throw security errors, closing, and the backing file.
 */
package com.prinodex.share;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;

public interface ZipFileReader {
	public Enumeration entries();

	public ZipEntry getEntry( String name );

	public InputStream getInputStream( ZipEntry z )
			throws IOException, GeneralSecurityException;

	public void close() throws IOException;

    File getFile();
}
