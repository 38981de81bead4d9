/*
 * Connects a SocketConnection to a local ServerSocket, sends bytes in each direction, and checks
 * that each half-shutdown shows end-of-stream on the expected side.
 */
package com.c.net.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Test;

public class SocketConnectionTest {

    @Test
    public void carriesBytesBothWaysAndShutsDown() throws Exception {
        // Port 0 lets the system pick a free port, which is read back with getLocalPort.
        try (ServerSocket server = new ServerSocket(0)) {
            SocketConnection connection = new SocketConnection();
            connection.connect("tcp://localhost:" + server.getLocalPort(), 5);
            try (Socket peer = server.accept()) {
                connection.getOutputStream().write(new byte[] {1, 2, 3});
                byte[] got = new byte[3];
                // readFully waits for all three bytes, because a single read may return fewer.
                new java.io.DataInputStream(peer.getInputStream()).readFully(got);
                assertArrayEquals(new byte[] {1, 2, 3}, got);

                peer.getOutputStream().write(9);
                assertEquals(9, connection.getInputStream().read());

                connection.shutdownOutput();
                assertEquals(-1, peer.getInputStream().read());
                // The stream is taken before shutdownInput, so the read tests a stream that was
                // already handed out.
                InputStream in = connection.getInputStream();
                connection.shutdownInput();
                assertEquals(-1, in.read());
            } finally {
                // Runs even when an assertion fails, so the connection is not left open.
                connection.close();
            }
        }
    }
}
