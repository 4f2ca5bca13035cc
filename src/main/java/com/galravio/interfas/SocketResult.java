package com.galravio.interfas;

/**
 * Result of a SocketTCP connection. Codes: 0 connected, 1 error other than IO (e.g. bad address or
 * the server closed the connection), 32 data (one or more whole frames), 33 IOException (refused,
 * timeout, unknown host); these four arrive on the main thread. 16 send ok and 17 send failed
 * arrive on the sending thread. data is null for every code but 32.
 */
public interface SocketResult {

	public void result(int code, byte[] data);

}
