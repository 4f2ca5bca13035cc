package com.galravio.interfas;

/**
 * Hands back a server address saved on the settings page; the address is "ip:port" and port is -1
 * when it is part of the address.
 */
public interface AddressFace {

	public void result(String address, int port);

}
