package hisu;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A server that answers every service frame with its first 12 bytes, "0", the next of the given
 * return codes (in turn) and the given payload, so that tests can see how a client takes codes
 * that the stand-in never sends, and a reply that arrives in pieces.
 */
public final class FixedCodeServer {

	public static int start(final String payload, final String... codes) throws Exception {
		final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread() {
			private int next;

			public void run() {
				while (true) {
					try {
						final Socket s = server.accept();
						Thread conn = new Thread() {
							public void run() {
								try {
									DataInputStream in = new DataInputStream(s.getInputStream());
									while (true) {
										byte[] body = new byte[in.readUnsignedShort()];
										in.readFully(body);
										String code;
										synchronized (server) {
											code = codes[next++ % codes.length];
										}
										byte[] reply = (new String(body, 0, 12, "ISO-8859-1") + "0" + code + payload)
												.getBytes("ISO-8859-1");
										byte[] frame = new byte[reply.length + 2];
										frame[0] = (byte) (reply.length >> 8);
										frame[1] = (byte) reply.length;
										System.arraycopy(reply, 0, frame, 2, reply.length);
										// the frame comes in two pieces, split inside its length header
										s.getOutputStream().write(frame, 0, 1);
										Thread.sleep(20);
										s.getOutputStream().write(frame, 1, frame.length - 1);
									}
								} catch (Exception e) {
									// the client closed the connection
								}
							}
						};
						conn.setDaemon(true);
						conn.start();
					} catch (Exception e) {
						return;
					}
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
		return server.getLocalPort();
	}

	private FixedCodeServer() {
	}
}
