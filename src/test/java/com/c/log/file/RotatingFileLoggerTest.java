/*
 * Exercises RotatingFileLogger in a temporary directory with three files of at most 2096 bytes
 * each. Six 1000-byte writes fill log0 and log1 and leave log2 open, and a seventh write closes
 * log2 and reuses log0. Each size is checked as a 12-byte header, plus the buffers, plus a 10-byte
 * footer once the file has been left.
 */
package com.c.log.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;
import org.junit.Test;

public class RotatingFileLoggerTest {

    private static final int HEADER = 12, FOOTER = 10, BUFFER = 1000;

    @Test
    public void rotatesWithFooterAndWrapsToTheFirstFile() throws Exception {
        File dir = Files.createTempDirectory("log").toFile();
        RotatingFileLogger logger = new RotatingFileLogger(dir.getPath(), "log", ".bin", 3, 2096);
        assertTrue(logger.openNextFile());

        // Two buffers make 12 + 2000 = 2012 bytes, and the footer brings this to 2022. A third
        // buffer would reach 3012, which is past 2096.
        for (int i = 0; i < 6; i++)
            assertTrue(logger.write(new byte[BUFFER]));
        // two buffers fit in each file of at most 2096 bytes, the third moves on
        for (String name : new String[] {"log0.bin", "log1.bin"})
            assertEquals(HEADER + 2 * BUFFER + FOOTER, new File(dir, name).length());
        // log2 has no footer yet because it is still the current file.
        assertEquals(HEADER + 2 * BUFFER, new File(dir, "log2.bin").length());

        assertTrue(logger.write(new byte[BUFFER]));
        assertEquals(HEADER + 2 * BUFFER + FOOTER, new File(dir, "log2.bin").length());
        // Wrapping starts log0 over, so it now holds a fresh header and one buffer, not its
        // earlier content.
        assertEquals(HEADER + BUFFER, new File(dir, "log0.bin").length());
        assertEquals("log0.bin", logger.currentFile.getName());
        // only the current file stays open
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            // Counts this process's open descriptors that point into the directory, which relies
            // on Linux /proc.
            assertEquals(1, fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).startsWith(dir.getPath());
                } catch (Exception e) {
                    return false;
                }
            }).count());
        }
    }
}
