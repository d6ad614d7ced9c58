package com.prinodex.share;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Copies the console output (System.out and System.err) into a file, from start() until stop().
 * S.saveOutput starts it on <work>/tmp/debug_<app>.txt; the file is written anew on each start.
 */
public final class SaveOutput {
    public static boolean isStart = false;

    private static PrintStream  _out;    // the console streams, put back by stop()
    private static PrintStream  _err;
    private static OutputStream _file;

    private SaveOutput() {}

    public static void start(String fname) throws IOException {
        // Opening the file truncates it. If opening throws, the console streams and isStart are
        // left untouched.
        _file = new FileOutputStream(fname);
        _out = System.out;
        _err = System.err;
        // Autoflush is on, so each println reaches the console and the file right away.
        System.setOut(new PrintStream(new Tee(_out, _file), true));
        System.setErr(new PrintStream(new Tee(_err, _file), true));
        isStart = true;
    }

    public static void stop() {
        // The streams are flushed while they are still the tee streams, so pending text reaches
        // the file before it is closed.
        System.out.flush();
        System.err.flush();
        System.setOut(_out);
        System.setErr(_err);
        isStart = false;
        try {
            // The console streams are put back before the file is closed, so later output never
            // goes to a closed file.
            _file.close();
        } catch (IOException e) {
            // The error is reported only on the console stream that was put back.
            _err.println(e.toString());
        }
        _file = null;
    }

    /**
     * Writes to the console stream and then to the file. A failing file write reaches PrintStream,
     * which keeps it to itself, so the console still gets everything.
     */
    static final class Tee extends OutputStream {
        final OutputStream _console;
        final OutputStream _copy;

        Tee(OutputStream console, OutputStream copy) {
            _console = console;
            _copy = copy;
        }

        @Override public void write(int b) throws IOException {
            _console.write(b);
            _copy.write(b);
        }

        @Override public void write(byte[] b, int off, int len) throws IOException {
            _console.write(b, off, len);
            _copy.write(b, off, len);
        }

        @Override public void flush() throws IOException {
            _console.flush();
            _copy.flush();
        }
    }
}
