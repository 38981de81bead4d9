// Stand-in for the networking library's ProxySocket (not served by any registry): a Socket that
// connects to host:port within a timeout in milliseconds.
package com.c.net.socket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ProxySocket extends Socket {
    public ProxySocket(String host, int port, int timeoutMillis) throws IOException {
        connect(new InetSocketAddress(host, port), timeoutMillis);
    }
}
