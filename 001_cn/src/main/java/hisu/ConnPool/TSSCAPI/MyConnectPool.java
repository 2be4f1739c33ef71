/*
 * Keeps a fixed set of MySocket objects in a PriorityBlockingQueue ordered so that connected
 * sockets are taken before unconnected ones. initialize creates poolNumber sockets with serials 0
 * to poolNumber-1, each given the pool timeout but not connected. getConnect removes a socket
 * without waiting in practice, and putConnect returns it. The host and port are only stored for
 * callers to read, so a caller that wants the socket reused must hand it back.
 */
package hisu.ConnPool.TSSCAPI;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;


public class MyConnectPool {

	private String hsmHost = "";
	private int hsmPort = 0;
	/**
	 * Timeout in seconds; MySocket.setTimeOut turns it into milliseconds.
	 */
	private int hsmTimeOut = 10;
	private PriorityBlockingQueue pbQueue = null;
	private ClientPCollator clientCollator = null;
	private int count = 0;
	/**
	 * Both locks are static, so getConnect calls are serialized across every pool instance, and
	 * putConnect calls likewise, but on separate locks.
	 */
	private static Object lock1 = new Object();
	private static Object lock2 = new Object();
	private Log logger = LogFactory.getLog(MyConnectPool.class);

	public MyConnectPool() {
	}

	public MyConnectPool(String HsmHost, int HsmPort, int poolNumber, int timeOut) {
		hsmHost = HsmHost;
		hsmPort = HsmPort;
		// A zero or negative timeOut falls back to 10 seconds.
		if (timeOut > 0)
			hsmTimeOut = timeOut;
		else
			hsmTimeOut = 10;

		initialize(poolNumber);
	}
	
	public String getHostIP()
	{
		return this.hsmHost;
	}
	
	public int getHostPort()
	{
		return this.hsmPort;
	}

	public void initialize(int poolNumber) {
		try {
			this.count = poolNumber;
			this.clientCollator = new ClientPCollator();
			// The capacity is only an initial size, because PriorityBlockingQueue grows without
			// bound. The +1 keeps it at least 1 when poolNumber is 0. A negative poolNumber throws
			// here, the error is logged, and pbQueue stays null, so getConnect then returns null.
			this.pbQueue = new PriorityBlockingQueue(count + 1, clientCollator);
			MySocket sck = null;
			for (int i = 0; i < this.count; i++) {
				sck = new MySocket(i);	
				sck.setTimeOut(this.hsmTimeOut);
				this.pbQueue.put(sck);
			}
		} catch (Exception e) {
			logger.error("ConnectPool initialize err:" + e.getMessage());
		}
	}

	public MySocket getConnect() {
		synchronized (lock1) {
			MySocket socket = null;
			try {
				// A wait of 1 microsecond makes this effectively non-blocking: an empty queue
				// gives null at once.
				socket = (MySocket) this.pbQueue.poll(1,
						TimeUnit.MICROSECONDS);
			} catch (Exception e) {
				logger.error("ConnectPool getConnect::" + e.getMessage());
				socket = null;
			}
			return socket;
		}
	}

	public void putConnect(MySocket socket) {
		synchronized (lock2) {
			// put never blocks on this unbounded queue, and the socket's place is set by its
			// connection state when it is inserted.
			this.pbQueue.put(socket);
		}
	}

	class ClientPCollator implements Comparator {
		/**
		 * A connected socket ranks 1 and an unconnected one ranks 2, with the lower rank taken
		 * first. For example, connected against unconnected returns -1. Two sockets in the same
		 * state compare as equal, so their relative order is not defined. Non-MySocket arguments
		 * throw ClassCastException.
		 */
		public int compare(Object o1, Object o2) {
			if (o1 instanceof MySocket && o2 instanceof MySocket) {
				MySocket client1 = (MySocket) o1;
				MySocket client2 = (MySocket) o2;
				int prior1 = 1;
				int prior2 = 1;
				if (client1.isConnected())
					prior1 = 1;
				else
					prior1 = 2;
				if (client2.isConnected())
					prior2 = 1;
				else
					prior2 = 2;
				if (prior1 > prior2)
					return 1;
				else if (prior1 == prior2)
					return 0;
				else
					return -1;
			} else {
				ClassCastException cce = new ClassCastException("比较时应输入UnionSocket类");
				throw cce;
			}
		}
	}
}
