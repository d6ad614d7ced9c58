/*
 * Reads the entries of an ordinary zip archive through the ZipFileReader interface while itself
 * being the File it reads. Each method hands off to one ZipFile opened at construction, and the
 * caller must call close to release it.
 */
package com.prinodex.share;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

//-------------------------------------- PlainZipFileReader -------------------------------------
public class   PlainZipFileReader extends File implements ZipFileReader{
/**
 * Field initializers run after super(file.getPath()), so this already names the path when the
 * archive is opened; a missing or malformed file makes the constructor throw.
 */
ZipFile           _zipFile         = new ZipFile(this);
PrivateKey        _myKey;
//----------------------------------- entries --------------------------------------
public Enumeration entries(){return _zipFile.entries();}

//----------------------------------- getEntry --------------------------------------
public ZipEntry   getEntry(String entry){return _zipFile.getEntry(entry);}

//----------------------------------- getInputStream --------------------------------------
public InputStream      getInputStream(ZipEntry ze)throws IOException, GeneralSecurityException{return _zipFile.getInputStream(ze);}

//----------------------------------- close --------------------------------------
public       void       close()          throws IOException{_zipFile.close();}
/**
 * Returns this object, because the reader is the File itself.
 */
public File getFile(){return this;}

//----------------------------------- PlainZipFileReader --------------------------------------
/** Creates reader for reading entries of a plain zip file.
 * @param file  file to be read.
 */
public                 PlainZipFileReader(File file)throws ZipException, IOException, GeneralSecurityException{
    super(file.getPath());
}// -------------------- PlainZipFileReader --------------------
}// -------------------- class PlainZipFileReader extends File implements ZipFileReader--------------------
