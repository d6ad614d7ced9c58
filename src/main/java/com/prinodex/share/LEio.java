package com.prinodex.share;

/**
 * File i/o helper: the byte buffer used to copy files and to sum their CRC.
 */
public final class LEio {
    /**
     * 65536 bytes is 64 * 1024.
     */
    public static final int BufSize = 65536;

    private LEio() {}

    /**
     * A new buffer on each call, so copies running at the same time never share one.
     */
    public static byte[] buf() {
        return new byte[BufSize];
    }
}
