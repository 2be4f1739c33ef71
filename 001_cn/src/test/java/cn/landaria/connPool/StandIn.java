package cn.landaria.connPool;

import java.net.BindException;
import java.net.ServerSocket;

import standin.HsmStandIn;

/**
 * Starts the stand-in server once per test JVM on a free port, and on the card port 28888 unless
 * a stand-in already listens there. The connection pool is one per JVM and keeps the first address
 * it is given, so every test of a JVM uses 127.0.0.1 and this port.
 */
public final class StandIn {

	public static final String IP = "127.0.0.1";
	public static final int PORT = start();

	private static int start() {
		try {
			try {
				HsmStandIn.start(28888);
			} catch (BindException e) {
				// a stand-in started by hand already answers the card port
			}
			for (int tries = 1;; tries++) {
				ServerSocket probe = new ServerSocket(0);
				int port = probe.getLocalPort();
				probe.close();
				try {
					HsmStandIn.start(port);
					return port;
				} catch (BindException e) {
					// another process took the port between probe and start
					if (tries == 5) {
						throw e;
					}
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private StandIn() {
	}
}
