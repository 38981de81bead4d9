// Stand-in for the messaging library's Connection type (not served by any registry), with the
// members SocketConnection implements.
package com.mqe.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Connection {
    void connect(String address, int timeout) throws IOException;

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    void shutdownInput() throws IOException;

    void shutdownOutput() throws IOException;

    void close() throws IOException;
}
