/*
 * Writes log records as bytes to a numbered ring of files. Each file starts with a header and ends
 * with a trailer, both built by the base class. write appends and flushes each buffer. When a size
 * limit is set and the buffer plus room for a trailer would pass it, the current file gets a
 * trailer, the index advances and wraps, and the next file is recreated from scratch.
 * bytesWritten, fileIndex and fileStream carry state between these steps, and openNextFile must
 * have opened a stream before write is called.
 */
package com.c.log.file;

import com.mqe.core.Appender;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class RotatingFileLogger extends LogWriterBase implements Appender {
    /**
     * A maxFileSize of -1 turns rotation off. bytesWritten counts the header and records in the
     * current file, but not its trailer.
     */
    private long maxFileSize = -1L, bytesWritten = 0L;
    /**
     * Built once in the constructor; within this class only its length is read, to keep room for a
     * trailer.
     */
    private byte[] footer;
    private FileOutputStream fileStream;
    private String suffix = ".trc", prefix = "mqe", directory = ".";
    private int maxFileCount = 1, fileIndex = 0;
    File currentFile;

    public static short[] magic = {2, 0, 0, 2};

    public RotatingFileLogger() {
        this(".", "mqe", ".trc", 1, -1);
    }

    public RotatingFileLogger(String directory, String prefix, String suffix, int maxFileCount, long maxFileSize) {
        this.directory = directory == null ? "." : directory;
        this.prefix = prefix == null ? "mqe" : prefix;
        this.suffix = suffix == null ? ".trc" : suffix;
        if (maxFileCount < 1)
            maxFileCount = 1;
        this.maxFileCount = maxFileCount;
        // With one file there is nowhere to rotate to, so the size limit is dropped. Otherwise it
        // is raised to at least 2096 bytes, so a requested 1000 becomes 2096.
        if (maxFileCount == 1)
            maxFileSize = -1L;
        else if (maxFileSize < 2096)
            maxFileSize = 2096L;
        this.maxFileSize = maxFileSize;

        this.fileIndex = 0;

        footer = super.createTrailer((short)-24001);
    }
    @Override
    String stackTraceToString(Throwable error) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        error.printStackTrace(pw);
        return sw.toString();
    }
    @Override
    boolean write(byte[] buffer) {
        boolean ok = true;
        // Rotation is checked before writing. With a limit of 2096, 2000 bytes written, a 50-byte
        // footer and a 100-byte buffer, the total is 2150, which is over 2096, so a new file is
        // started.
        if ((this.maxFileSize != -1) &&
            (buffer.length + this.bytesWritten + this.footer.length) > 
             this.maxFileSize) {
            ok = writeFooter((short)-24000);
            if (ok) {
                advanceIndex();
                ok = openNextFile();
            }
        }
        // If the trailer or the new file failed, the buffer is dropped and false is returned.
        if (ok)
            try {
                this.fileStream.write(buffer);
                this.bytesWritten += buffer.length;
                this.fileStream.flush();
            } catch (IOException e) {
                ok = false;
            }
        return ok;
    }
    boolean openNextFile() {
        boolean ok = true;
        StringBuffer path =
            new StringBuffer();
        path.append(this.directory);
        path.append(System.getProperty("file.separator"));
        path.append(this.prefix);
        path.append(formatIndex());
        path.append(this.suffix);
        this.currentFile = new File(path.toString());
        // A file left from an earlier pass of the ring is deleted, so a wrapped index overwrites
        // the oldest file.
        if (this.currentFile.exists())
            this.currentFile.delete();
        try {
            // Reset before the header is written, since writeHeader adds the header length to it.
            this.bytesWritten = 0;
            if (this.fileStream != null)
                this.fileStream.close();
            this.fileStream = new FileOutputStream(this.currentFile);
            ok = writeHeader();
        } catch (IOException e) {
            ok = false;
        }
        return ok;
    }
    boolean writeFooter(short eventType) {
        boolean ok = true;

        try { byte[] trailer = createTrailer(eventType);
            this.fileStream.write(trailer);
            this.fileStream.flush();
        }
        catch (IOException e) {
            ok = false;
        }
        return ok;
    }
    // Pads the index with leading zeros to the width of the largest index
    String formatIndex() {
        String result = "";

        String digits = Integer.toString(this.maxFileCount);
        int length = digits.length();

        digits = Integer.toString(this.fileIndex);
        int offset = digits.length();

        // With maxFileCount 10 the width is 2, so index 3 becomes "03".
        for (int i = offset; i < length; ++i)
            result = new StringBuffer().append(result).append("0").toString();
        result = new StringBuffer().append(result).append(digits).toString();
        return result;
    }

    boolean writeHeader() {
        boolean ok = true;

        byte[] header = createHeader();
        try {
            this.fileStream.write(header);
            this.fileStream.flush();
            this.bytesWritten += header.length;
        } catch (IOException e) {
            ok = false;
        }
        return ok;
    }
    void advanceIndex() {
        this.fileIndex += 1;
        // Indexes run from 0 to maxFileCount - 1 and then wrap: with 3 files the order is 0, 1, 2,
        // 0.
        this.fileIndex = this.fileIndex >= this.maxFileCount ? 0 : this.fileIndex;
    }
}
