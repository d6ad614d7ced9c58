package com.prinodex.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.CRC32;

import org.junit.Test;

import com.prinodex.back.Work;

/** A file copied by CP, several buffers long, arrives whole and is counted whole; S.getCRC sums it with the same buffer. */
public class CPTest {
	@Test public void copy() throws Exception {
		String dir = Work.init();
		// Three whole buffers plus 1234 bytes, so the copy loop ends on a partial read.
		byte[] data = new byte[3 * LEio.buf().length + 1234];
		// The fixed seed gives the same bytes on every run.
		new Random(1).nextBytes(data);
		File src = new File(dir, "cp-src.bin");
		File dst = new File(dir, "cp/dst.bin");
		Files.write(src.toPath(), data);

		CP cp = new CP(src.getPath(), dst.getPath(), CP.Fatal);
		assertEquals(CP.ErrNone, cp.run());
		assertArrayEquals(data, Files.readAllBytes(dst.toPath()));
		assertEquals(data.length, cp.total());
		CRC32 crc = new CRC32();
		crc.update(data);
		assertEquals(crc.getValue(), S.getCRC(dst.getPath()));
	}
}
