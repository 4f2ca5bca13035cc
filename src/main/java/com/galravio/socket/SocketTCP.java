/*
 * Keeps one TCP connection to a host:port address, reading on a background thread and reporting
 * events to a SocketResult as numeric codes. init connects and runs the read loop, sendMsg writes
 * on a new thread or reconnects when the socket is down, and close shuts the socket and streams.
 * Connect and receive events pass through a Handler, so they arrive on the thread that built the
 * object; sendMsg's codes 16 and 17 come from its own worker thread.
 */
package com.galravio.socket;

import android.os.Handler;
import android.os.Message;

import com.galravio.interfas.SocketResult;
import com.galravio.tools.LogSwitch;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Arrays;

/**
 * <Pre>   TCP长链接</Pre>
 */
public class SocketTCP {
	private final String TAG = getClass().getSimpleName();
	private String address;
	/**
	 * Read by sendMsg on the caller's thread while the reader thread assigns it; close leaves it
	 * set but closed, which sendMsg answers with a reconnect.
	 */
	private volatile Socket socket;
	private SocketAddress socketAddress;
	private InputStream inputStream;
	private OutputStream outputStream;
	private SocketResult socketResult;

	public SocketTCP(String address, SocketResult socketResult) {
		this.socketResult = socketResult;
		this.address = address;
		init();
	}

	private void init() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// A missing colon or a bad port throws a non-IO exception, reported as code 1;
					// resolve or connect failures, including the 10-second timeout, are
					// IOExceptions, reported as 33.
					String[] array = address.split(":");
					InetAddress inetAddress = InetAddress.getByName(array[0]);
					socket = new Socket();
					socketAddress = new InetSocketAddress(inetAddress, Integer.parseInt(array[1]));
					socket.connect(socketAddress, 10000);
					inputStream = socket.getInputStream();
					outputStream = socket.getOutputStream();
					handler.sendEmptyMessage(0);

					byte[] cacheBuffer = null;
					while (true) {
						if (inputStream == null) {
							break;
						}
						byte[] buffer = new byte[8192];
						int len;
						// a failed read ends the thread silently
						try {
							len = inputStream.read(buffer, 0, buffer.length);
						} catch (Exception e) {
							return;
						}
						// Reads pile up until a frame looks complete: a read shorter than 8192
						// bytes after which the data ends with ')'. Example: a 10000-byte frame
						// read as 8192 then 1808 bytes is sent as one 10000-byte code 32. At end
						// of stream read returns -1, the copy throws, and the result is code 1 and
						// close().
						if (cacheBuffer == null) {
							cacheBuffer = Arrays.copyOf(buffer, len);
						} else {
							byte[] tempBuffer = new byte[cacheBuffer.length + len];
							System.arraycopy(cacheBuffer, 0, tempBuffer, 0, cacheBuffer.length);
							System.arraycopy(buffer, 0, tempBuffer, cacheBuffer.length, len);
							cacheBuffer = tempBuffer;
						}

						if (len < buffer.length) {
							if (cacheBuffer[cacheBuffer.length - 1] == ')') {
								Message message = new Message();
								message.what = 32;
								message.obj = cacheBuffer;
								handler.sendMessage(message);
								cacheBuffer = null;
							}
						}
						Thread.sleep(10);
					}
				} catch (IOException e) {
					handler.sendEmptyMessage(33);
					close();
				} catch (Exception e) {
					handler.sendEmptyMessage(1);
					LogSwitch.e(TAG, "init", "Exception", e);
					close();
				}

			}
		}).start();
	}

	/**
	 * Writes on the caller's thread; any failure, including a null stream before connecting, is
	 * only logged.
	 */
	public void sendCMD(byte[] msg) {
		try {
			outputStream.write(msg);
			outputStream.flush();
		} catch (Exception e) {
			LogSwitch.e(TAG, "sendMsg", "sendCMD", e);
		}
	}

	public void sendMsg(final byte[] msg) {
		if (socket != null && !socket.isConnected() && !socket.isClosed()) {
			return;// still connecting: result 0 follows
		}
		// The message is dropped, not queued: code 2 has no handler case, and a fresh connection
		// starts.
		if (socket == null || !socket.isConnected() || socket.isClosed()) {
			handler.sendEmptyMessage(2);
			close();
			init();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						outputStream.write(msg);
						outputStream.flush();
						socketResult.result(16, null);
					} catch (Exception e) {
						socketResult.result(17, null);
						LogSwitch.e(TAG, "sendMsg", "IOException", e);
					}
				}
			}).start();
		}
	}

	/**
	 * Built as a field before the constructor calls init and bound to the constructing thread's
	 * Looper, so that thread must have one.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0:
					socketResult.result(0, null);
					break;
				case 1:
					socketResult.result(1, null);
					break;
				case 32:
					socketResult.result(32, (byte[]) msg.obj);
					break;
				case 33:
					socketResult.result(33, null);
					break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Closing the socket makes a blocked read throw, so the reader thread returns; nulling
	 * inputStream also ends the loop at its next check.
	 */
	public void close() {
		LogSwitch.d(TAG, "close", "socket closed");
		try {
			if (this.socket != null) {
				this.socket.close();
				this.socketAddress = null;
			}
			if (this.inputStream != null) {
				this.inputStream.close();
				this.inputStream = null;
			}
			if (this.outputStream != null) {
				this.outputStream.close();
				this.outputStream = null;
			}
		} catch (IOException e) {
			LogSwitch.e(TAG, "close", "IOException", e);
		}
	}
}
