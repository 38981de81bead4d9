/*
 * Wraps a TCP socket behind the Connection interface. connect parses a host and port from an
 * address string and opens the socket. It tries ProxySocket first and falls back to a plain Socket
 * when that class can't be loaded. The stream getters return null until a socket exists. The
 * constructor checks by reflection whether Socket offers half-close, and both shutdown methods use
 * that flag to choose between half-closing and closing the matching stream.
 */
package com.c.net.socket;

import com.mqe.core.Connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

public class SocketConnection implements Connection
{
  private Socket socket = null;
  private boolean shutdownInputSupported = false;
  /**
   * Cached across all instances after the first lookup.
   */
  static Class socketClass;

  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch(ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  @Override
public void close() throws IOException
  {
    if (socket != null)
      socket.close();
  }

  @Override
public void connect(String address, int timeout)
    throws IOException
  {
    // The first six characters are skipped. The host ends at the last colon, or at '@' if no colon
    // lies past index 5, and the port is everything after that point.
    int hostEnd = address.lastIndexOf(':');
    if (hostEnd < 6)
      hostEnd = address.indexOf('@');
    try
    {
      socket = new ProxySocket(address.substring(6, hostEnd), Integer.parseInt(address.substring(hostEnd + 1)), timeout * 1000);
    }
    catch (NoClassDefFoundError noProxy)
    {
      socket = new Socket(address.substring(6, hostEnd), Integer.parseInt(address.substring(hostEnd + 1)));
    }
    // Timeout is in seconds, and the read timeout gets 15 extra seconds, so 30 becomes 45000 ms.
    if (timeout > 0)
      socket.setSoTimeout((timeout + 15) * 1000);
  }

  @Override
public InputStream getInputStream()
    throws IOException
  {
    if (socket == null)
       return null;
    return socket.getInputStream(); }

  @Override
public OutputStream getOutputStream() throws IOException {
    if (socket == null)
       return null;
    return socket.getOutputStream(); }

  @Override
public void shutdownInput()
    throws IOException
  {
    if (shutdownInputSupported) {
      socket.shutdownInput();
    } else { InputStream in = socket.getInputStream();
      in.close(); }
  }

  @Override
public void shutdownOutput()
    throws IOException
  {
    // On close, waits up to 10 seconds for unsent data; a refusal to set this is ignored.
    try {
      socket.setSoLinger(true, 10); } catch (SocketException e) {
    }
    if (shutdownInputSupported) {
      socket.shutdownOutput();
    } else { OutputStream out = socket.getOutputStream();
      out.close(); }
  }

  public SocketConnection()
  {
    try {
      if (socketClass == null)
      {
        socketClass = loadClass("java.net.Socket");
      }

      // Half-close is only used where the Socket class offers it
      socketClass.getMethod("shutdownInput", null);
      shutdownInputSupported = true;
    }
    catch (NoSuchMethodException error)
    {
    }
  }
}
