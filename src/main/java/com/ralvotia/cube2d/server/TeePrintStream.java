/*
 * A PrintStream that sends every written byte to its own output and copies it to a mirror
 * PrintStream, flushing both together. Closing shuts only the primary output; the mirror stays
 * open.
 */
package com.ralvotia.cube2d.server;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

public final class TeePrintStream extends PrintStream
{
    private final PrintStream mirror;

    public TeePrintStream(OutputStream output, PrintStream mirror) {
        super(output);
        this.mirror = mirror;
    }

    @Override
    public final void close() {
        super.close();
    }

    @Override
    public final void flush() {
        super.flush();
        this.mirror.flush();
    }

    /**
     * Each slice goes to the primary output first and then to mirror, so both receive the same
     * bytes in the same order.
     */
    @Override
    public final void write(byte[] b, int offset, int length) {
        super.write(b, offset, length);
        this.mirror.write(b, offset, length);
    }

    @Override
    public final void write(int b) {
        super.write(b);
        this.mirror.write(b);
    }

    /**
     * super.write(b) goes through write(b, 0, b.length) above, which already copies to mirror.
     */
    @Override
    public final void write(byte[] b) throws IOException {
        super.write(b);
    }
}
