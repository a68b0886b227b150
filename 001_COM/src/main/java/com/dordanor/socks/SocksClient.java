package com.dordanor.socks;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

/**
 * Opens connections through a SOCKS server.
 */
public class SocksClient {

  private final Proxy proxy;

  public SocksClient(String socksHost, int port) throws IOException {
    proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(socksHost, port));
  }

  /** Returns a socket connected to the destination through the SOCKS server. */
  public Socket getSocket(String destHost, int destPort) throws IOException {
    Socket socket = new Socket(proxy);
    socket.connect(InetSocketAddress.createUnresolved(destHost, destPort));
    return socket;
  }
}
