// Stand-in for the logging library's base writer (not served by any registry): the header and
// trailer records RotatingFileLogger writes around its buffers.
package com.c.log.file;

import java.nio.ByteBuffer;

public abstract class LogWriterBase {

    /** Magic {2,0,0,2} and the time the file was opened. */
    byte[] createHeader() {
        ByteBuffer b = ByteBuffer.allocate(12);
        for (short m : RotatingFileLogger.magic)
            b.put((byte) m);
        b.putLong(System.currentTimeMillis());
        return b.array();
    }

    /** The closing event type and the time the file was closed. */
    byte[] createTrailer(short eventType) {
        return ByteBuffer.allocate(10).putShort(eventType).putLong(System.currentTimeMillis()).array();
    }

    abstract String stackTraceToString(Throwable error);

    abstract boolean write(byte[] buffer);
}
