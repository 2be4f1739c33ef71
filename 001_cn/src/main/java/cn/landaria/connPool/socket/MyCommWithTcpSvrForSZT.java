/*
 * Sends commands to up to ten servers over pooled TCP connections and checks each reply, through
 * one shared instance that the argument getInstance overloads create. A request picks a server
 * round-robin among those flagged online and frames the command as a two-byte big-endian length, a
 * per-server numeric message header and the body. exchangeData or a byte variant then borrows a
 * MySocket from that server's MyConnectPool, reconnects and resends once on failure, checks the
 * echoed header and return code, and marks the server offline when the check fails. A
 * CommHsmThread started by the constructor calls checkHsmOnLine about once a second to reconnect
 * offline servers and flag them online again. The last return code is kept both per thread and in
 * one shared field for GetRecode.
 */
package cn.landaria.connPool.socket;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuLog;
import cn.landaria.connPool.commons.HisuStrFunGrp;

public class MyCommWithTcpSvrForSZT {
	/**
	 * Stays null until an argument getInstance overload builds the object; the no-argument
	 * getInstance and the checker thread read it.
	 */
	private static MyCommWithTcpSvrForSZT instance = null;

	/**
	 * Built for every instance with a one-second interval and started at the end of each
	 * constructor.
	 */
	private CommHsmThread commThread = new CommHsmThread(1);
	/**
	 * Sizes every per-server array; the multi-server constructor clamps hsmNum to this value.
	 */
	private static int maxNumOfHsm = 10;//最大服务器台数
	private String[] hsmHost = new String[maxNumOfHsm];
	private int[] hsmPort = new int[maxNumOfHsm];
	private int[] hsmMessaLen = new int[maxNumOfHsm];
	private boolean[] isHsmOnLine = new boolean[maxNumOfHsm];
	private int hsmTimeOut = 10;
	/**
	 * Static, so one mode is shared by all callers: 0 closes sockets after each exchange and
	 * treats every server as online; any other value returns sockets to the pool and honours the
	 * online flags.
	 */
	private static int connType = 1;

	/**
	 * Valid server indices are 0 to realNumOfHsm-1, and every round-robin step wraps modulo this
	 * count.
	 */
	private int realNumOfHsm = 0;
	private int currNumOfHsm = 0;//当前服务器序号
	/**
	 * One rolling counter per server, guarded by lock2[idx] so servers do not contend for header
	 * numbers.
	 */
	private int[] messhead = new int[maxNumOfHsm];
	private int defaultPoolNumber = 100;//每台服务器的连接池内连接数
	private MyConnectPool[] connPool = new MyConnectPool[maxNumOfHsm];//服务器连接池数组
	/**
	 * Shared by all threads and overwritten by whichever exchange finished last; threadRecode
	 * holds the same code for the calling thread only.
	 */
	private int errCode = 0;
	private final ThreadLocal<Integer> threadRecode = new ThreadLocal<Integer>();
	/**
	 * lock guards singleton creation, the online flags and the round-robin cursor; lock2 holds one
	 * monitor per server slot.
	 */
	private static Object lock = new Object();
	private static Object[] lock2 = new Object[maxNumOfHsm];

	private static HisuLog logger = new HisuLog(MyCommWithTcpSvrForSZT.class);

	public int getConnType() {
		return connType;
	}

	/**
	 * Takes effect for every caller at once, but each pool keeps the connType it was built with in
	 * the constructor.
	 */
	public void setConnType(int connType) {
		MyCommWithTcpSvrForSZT.connType = connType;
	}

	/**
	 * 获取MyCommWithTcpSvr的单件实例，尚未创建时返回null
	 *
	 * @return 连接句柄的自引用
	 */
	public synchronized static MyCommWithTcpSvrForSZT getInstance() {
		return instance;
	}

	/**
	 * 获取MyCommWithTcpSvr的单件实例 要求加密机已经加载密钥
	 *
	 * @param ip
	 *            要连接的密码机IP地址
	 * @param port
	 *            要连接的密码机端口
	 * @param messlen
	 *            消息头长度
	 * @param timeOut
	 *            交互时等待应答报文超时秒数
	 * @param connNum
	 *            每台服务器的连接池内连接数
	 * @param connType
	 *            连接类型 0 短连接，有对象调用即新建连接，关闭后释放 非0 长连接
	 * @return 连接句柄的自引用
	 */
	public synchronized static MyCommWithTcpSvrForSZT getInstance(String ip, int port, int messlen, int timeOut,
			int connNum, int connType) {
		// Only the first call builds the instance; later calls return it and ignore their own
		// arguments.
		synchronized (lock) {
			if (instance == null)
				instance = new MyCommWithTcpSvrForSZT(ip, port, messlen, timeOut, connNum, connType);
			return instance;
		}
	}

	/**
	 * 获取MyCommWithTcpSvr的单件实例 要求加密机已经加载密钥
	 *
	 * @param ip
	 *            要连接的密码机IP地址
	 * @param port
	 *            要连接的密码机端口
	 * @param messlen
	 *            消息头长度
	 * @param hsmNum
	 *            服务器台数
	 * @param timeOut
	 *            交互时等待应答报文超时秒数
	 * @param connNum
	 *            每台服务器的连接池内连接数
	 * @param connType
	 *            连接类型 0 短连接，有对象调用即新建连接，关闭后释放 非0 长连接
	 * @return 连接句柄的自引用
	 */
	public synchronized static MyCommWithTcpSvrForSZT getInstance(String[] ip, int[] port, int[] messlen, int hsmNum,
			int timeOut, int connNum, int connType) {
		// As in the single-server overload, later calls get the existing instance whatever arrays
		// they pass.
		synchronized (lock) {
			if (instance == null)
				instance = new MyCommWithTcpSvrForSZT(ip, port, messlen, hsmNum, timeOut, connNum, connType);
			return instance;
		}
	}

	public void finalize() throws Throwable {
		super.finalize();
	}

	private void setRecode(int code) {
		errCode = code;
		threadRecode.set(code);
	}

	/**
	 * A non-numeric code such as "0000ABCD" yields 0, which callers treat as a failure just like a
	 * zero code.
	 */
	private int parseRetcode(String retcode) {
		try {
			return Integer.parseInt(retcode);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The code of this thread's last exchange; errCode, the last one of any thread, before this
	 * thread has made one.
	 */
	public int GetRecode() {
		Integer code = threadRecode.get();
		return code == null ? errCode : code.intValue();
	}

	/**
	 * 构造MyCommWithTcpSvr的实例
	 * 此方法被单件方法getInstance()中调用，外部程序不能调用此方法。
	 *
	 * @param ip
	 *            要连接的密码机IP地址
	 * @param port
	 *            要连接的密码机端口
	 * @param messlen
	 *            消息头长度
	 * @param timeOut
	 *            交互时等待应答报文超时秒数
	 * @param poolNum
	 *            每台服务器的连接池内连接数
	 * @param connType
	 *            连接类型 0 短连接，有对象调用即新建连接，关闭后释放 非0 长连接
	 */
	private MyCommWithTcpSvrForSZT(String ip, int port, int messlen, int timeOut, int poolNum, int connType) {
		// The constructor runs while getInstance holds the class monitor, so the checker thread's
		// first getInstance() call waits until instance has been assigned.
		synchronized (lock) {

			hsmHost[0] = ip;
			hsmPort[0] = port;
			hsmMessaLen[0] = messlen;
			isHsmOnLine[0] = true;
			MyCommWithTcpSvrForSZT.connType = connType;

			// A pool size of zero or less keeps the default of 100 connections.
			if (poolNum > 0)
				defaultPoolNumber = poolNum;

			// The pool is built with the caller's timeOut.
			connPool[0] = new MyConnectPool(hsmHost[0], hsmPort[0], defaultPoolNumber, timeOut, connType);
			realNumOfHsm = 1;

			hsmTimeOut = timeOut;
			// All ten monitors are created even for one server, so genHsmMessageHead can lock any
			// index without a null check.
			for (int i = 0; i < maxNumOfHsm; i++)
				lock2[i] = new Object();

			commThread.start();
		}
	}

	/**
	 * 构造MyCommWithTcpSvr的实例
	 * 此方法被单件方法getInstance()中调用，外部程序不能调用此方法。
	 *
	 * @param ip
	 *            要连接的密码机IP地址
	 * @param port
	 *            要连接的密码机端口
	 * @param messlen
	 *            消息头长度
	 * @param hsmNum
	 *            服务器台数
	 * @param timeOut
	 *            交互时等待应答报文超时秒数
	 * @param poolNum
	 *            每台服务器的连接池内连接数
	 * @param connType
	 *            连接类型 0 短连接，有对象调用即新建连接，关闭后释放 非0 长连接
	 */
	private MyCommWithTcpSvrForSZT(String[] ip, int[] port, int[] messlen, int hsmNum, int timeOut, int poolNum,
			int connType) {
		synchronized (lock) {
			// ip, port and messlen need at least hsmNum entries; with hsmNum of zero or less the
			// loop does not run, realNumOfHsm stays 0 and getCurrNumOfHsm returns -1.
			if (hsmNum >= maxNumOfHsm)
				hsmNum = maxNumOfHsm;

			hsmTimeOut = timeOut;
			MyCommWithTcpSvrForSZT.connType = connType;
			if (poolNum > 0)
				defaultPoolNumber = poolNum;

			for (int i = 0; i < hsmNum; i++) {
				hsmHost[i] = ip[i];
				hsmPort[i] = port[i];
				hsmMessaLen[i] = messlen[i];
				isHsmOnLine[i] = true;
				connPool[i] = new MyConnectPool(hsmHost[i], hsmPort[i], defaultPoolNumber, hsmTimeOut, connType);
				realNumOfHsm = hsmNum;
			}

			for (int i = 0; i < maxNumOfHsm; i++)
				lock2[i] = new Object();

			commThread.start();
		}
	}

	/**
	 * The counter is incremented before formatting, so a server's first header is 1 padded to its
	 * width, and it resets to 0 on reaching val or 99999999; if the padded string is "0000", val
	 * is 9999 and headers run 0001 to 9998, then 0000.
	 */
	private String genHsmMessageHead(int idx) {
		synchronized (lock2[idx]) {
			String HsmMessageHead = "";
			long val = 0;

			// 当密码服务器消息头为0时，直接返回空字符串
			if (hsmMessaLen[idx] <= 0) {
				return "";
			}
			messhead[idx]++;
			val = Long.parseLong("1" + HisuStrFunGrp.leftAddZero("0", hsmMessaLen[idx])) - 1;
			if ((messhead[idx] >= 99999999) || (messhead[idx] >= val)) {
				messhead[idx] = 0;
			}
			HsmMessageHead = HsmMessageHead
					+ HisuStrFunGrp.leftAddZero(Integer.toString(messhead[idx]), hsmMessaLen[idx]);
			return HsmMessageHead;
		}

	}

	/**
	 * cmdLen 300 gives bytes 1 and 44; ISO-8859-1 maps each byte to exactly one char, so the
	 * string carries those two bytes unchanged, while byteValue keeps only the low 8 bits, so
	 * lengths above 65535 lose their high part.
	 */
	private String getPackageLen(int cmdLen) throws Exception {
		byte[] head = new byte[2];
		String cmdLenStr = null;
		Integer h1 = new Integer(cmdLen / 256);
		Integer h2 = new Integer(cmdLen % 256);
		head[0] = h1.byteValue();
		head[1] = h2.byteValue();
		cmdLenStr = new String(head, "ISO-8859-1");
		return cmdLenStr;
	}

	/**
	 * Receives the reply with the message header already removed; when its start equals the
	 * request header, the eight characters at indices 13 to 20 are returned as the return code.
	 */
	private String checkResult(String recv, String cmdHeaderSrc) {
		String cmdHeaderDest = "";
		String retcode = "";

		// 接收到的数据为null
		if (recv == null) {
			logger.error("CheckResult::接收到的数据为null！！");
			return null;
		}

		// checkMessHeadAndResult has already ensured at least 24 characters here, so this
		// substring and the one below stay in range.
		cmdHeaderDest = recv.substring(0, cmdHeaderSrc.length());
		// 判断包头是否一致
		if (cmdHeaderDest.equals(cmdHeaderSrc)) {
			retcode = recv.substring(13, 21);
			return retcode;
		} else {
			logger.error("请求[" + cmdHeaderSrc + "]与响应[" + cmdHeaderDest + "]不匹配！！");
			return null;
		}
	}

	private String checkResultForJCE(String recv, String cmdHeaderSrc) {
		String cmdHeaderDest = "";
		String retcode = "";

		if (recv == null) {
			logger.error("接收数据为空");
			return null;
		}

		if (recv.trim() == "" || recv.trim().length() < 4) {
			logger.error("接收数据长度小于4");
			return null;
		}

		// A reply wrapped as "HSMIP", a four-digit length and that many characters is unwrapped
		// first: "HSMIP0003abcXY00" leaves "XY00".
		if (recv.length() >= 6 && recv.substring(0, 5).equals("HSMIP")) {
			String len = recv.substring(5, 9);
			recv.substring(9, 9 + Integer.parseInt(len));
			recv = recv.substring(9 + Integer.parseInt(len));

		}

		// A match of the first four characters means success "00"; otherwise characters 2 and 3
		// are the code, so "XY12" against request header "XY00" yields "12".
		cmdHeaderDest = recv.substring(0, 4);
		// 判断包头是否一致
		if (cmdHeaderDest.equals(cmdHeaderSrc)) {
			retcode = "00";
		} else {
			retcode = recv.substring(2, 4);

		}

		return retcode;
	}

	private String checkMessHeadAndResult(int idx, String recv, String MessHead, String cmdHeaderSrc) {
		String messHeadDest = "";

		// 接收到的数据为null
		if (recv == null) {
			logger.error("接收到的数据为null！！");
			return null;
		}

		// 响应报文是否少于24个字节
		if (recv.length() < Math.max(hsmMessaLen[idx], 0) + 24) {
			logger.error("CheckMessHeadAndResult::报文长度太短，必须大于等于24个字节！！");
			return null;
		}
		// 判断是否为响应报文
		if (recv.charAt(Math.max(hsmMessaLen[idx], 0) + 12) != '0') {
			logger.error("CheckMessHeadAndResult::不是响应报文！！");
			return null;
		}

		// 当密码服务器消息头为0时，直接返回检查交易包头
		if (hsmMessaLen[idx] <= 0) {
			return checkResult(recv, cmdHeaderSrc);
		}

		messHeadDest = recv.substring(0, hsmMessaLen[idx]);

		// 判断消息头是否一致
		if (!(MessHead.equals(messHeadDest))) {
			logger.error("CheckMessHeadAndResult::目的消息头[" + messHeadDest + "] 不等于源消息头[" + MessHead + "]");
			return null;
		}
		// 检测交易包头及返回码
		return checkResult(recv.substring(hsmMessaLen[idx]), cmdHeaderSrc);
	}

	/**
	 * Unlike the non-JCE check there is no 24-character minimum or response flag, only the header
	 * width plus four characters after trimming.
	 */
	private String checkMessHeadAndResultForJCE(int idx, String recv, String MessHead, String cmdHeaderSrc) {
		String MessHeadDest = "";

		// 接收到的数据为null
		if (recv == null) {
			logger.error("接收数据为空");
			return null;
		}

		// 当密码服务器消息头为0时，直接返回检查交易包头
		if (hsmMessaLen[idx] <= 0) {
			return checkResultForJCE(recv, cmdHeaderSrc);
		}

		if (recv.trim() == "" || recv.trim().length() < hsmMessaLen[idx] + 4) {
			logger.error("接收数据长度小于" + (hsmMessaLen[idx] + 4));
			return null;
		}

		MessHeadDest = recv.substring(0, hsmMessaLen[idx]);

		// 判断消息头是否一致
		if (!(MessHead.equals(MessHeadDest))) {
			logger.error("接收数据的消息头不一致.收到的MessHeadDest[" + MessHeadDest + "] 期望的MessHead:[" + MessHead + "]");
			return null;
		}
		// 检测交易包头及返回码
		return checkResultForJCE(recv.substring(hsmMessaLen[idx]), cmdHeaderSrc);

	}

	/**
	 * With three servers, cursor 1 and server 1 offline, server 1 is skipped, 2 is returned and
	 * the cursor moves to 0; -1 means no servers or all offline.
	 */
	private synchronized int getCurrNumOfHsm() {
		synchronized (lock) {
			int currNum;
			int i = 0;
			if (realNumOfHsm <= 0) {
				return -1;
			}

			while (!getHsmOnLineFlag(currNumOfHsm) && i < realNumOfHsm) {
				if (logger.isDebugEnabled())
					logger.debug("序号为[" + currNumOfHsm + "]的服务器[" + hsmHost[currNumOfHsm] + "][" + hsmPort[currNumOfHsm]
							+ "]不在线！！");
				currNumOfHsm = (++currNumOfHsm) % realNumOfHsm;
				i++;
			}
			if (i >= realNumOfHsm) {
				logger.error("检查[" + realNumOfHsm + "]台服务器均不在线!!");
				return -1;
			}
			currNum = currNumOfHsm;
			if (logger.isDebugEnabled())
				logger.debug("序号为[" + currNum + "]的服务器[" + hsmHost[currNum] + "][" + hsmPort[currNum] + "]在线！！");
			currNumOfHsm = (++currNumOfHsm) % realNumOfHsm;
			return currNum;
		}
	}

	private boolean getHsmOnLineFlag(int hsmIdx) {
		// In short mode every server counts as online, so rotation never skips one and
		// checkHsmOnLine probes nothing.
		if (getConnType() == 0) {
			return true;
		} else {
			synchronized (lock) {
				return isHsmOnLine[hsmIdx];
			}
		}

	}

	private void setHsmOnLineFlag(int hsmIdx, boolean flag) {
		synchronized (lock) {
			isHsmOnLine[hsmIdx] = flag;
		}
	}

	/**
	 * messHead is the header the reply must echo and CommRet the command header it must start
	 * with; the return value is the reply with the message header removed, or null.
	 */
	protected String exchangeData(int currHsmIdx, String cmdStr, String messHead, String CommRet) {
		MySocket sock = null;
		String outStr = null;

		if (currHsmIdx < 0) {
			logger.error("服务器序号[" + currHsmIdx + "]非法！！");
			return null;
		}

		//获得连接句柄
		int loopTimes = 0;
		// Polls the pool up to 1000 times with a 1 ms sleep between tries; an interrupt restores
		// the interrupt flag and stops waiting.
		while (sock == null && (loopTimes++ < 1000)) {
			sock = connPool[currHsmIdx].getConnect();
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}

		logger.info("连接池查询次数  = [" + loopTimes + "]");
		if (sock == null) {
			logger.error("从连接池获取连接句柄失败");
			return null;
		}
		if (logger.isDebugEnabled())
			logger.debug("获取到的连接池句柄 [" + sock.serial + "]对应的服务器地址[" + hsmHost[currHsmIdx] + "][" + hsmPort[currHsmIdx]
					+ "]");

		// A pooled socket may be new or closed, so it is connected first; on failure it goes back
		// to the pool and the server is marked offline so the caller's loop moves on.
		if (!sock.isConnected()) {
			if (!sock.connectHSM(connPool[currHsmIdx].getHostIP(), connPool[currHsmIdx].getHostPort())) {//建立连接
				logger.error(
						"创建连接到服务器[" + connPool[currHsmIdx].getHostIP() + "][" + connPool[currHsmIdx].getHostPort() + "]失败！！");
				connPool[currHsmIdx].putConnect(sock);//返还连接池
				setHsmOnLineFlag(currHsmIdx, false);
				return null;
			}
		}

		// One retry: close, reconnect and resend; if the second send also yields null,
		// checkMessHeadAndResult returns null and the failure path below runs.
		outStr = sock.exchangeData(cmdStr);
		if (outStr == null) {
			logger.info("与服务器[" + connPool[currHsmIdx].getHostIP() + "][" + connPool[currHsmIdx].getHostPort()
					+ "]交互数据失败！！");

			//关闭Socket
			sock.close();
			if (logger.isDebugEnabled())
				logger.debug("关闭连接并尝试重新连接服务器以完成交易！！");
			if (!sock.connectHSM(connPool[currHsmIdx].getHostIP(), connPool[currHsmIdx].getHostPort())) {
				logger.error("尝试重新创建连接到服务器[" + connPool[currHsmIdx].getHostIP() + "]["
						+ connPool[currHsmIdx].getHostPort() + "]失败！！");
				connPool[currHsmIdx].putConnect(sock);//返还Socket句柄到连接池
				setHsmOnLineFlag(currHsmIdx, false);
				setRecode(-1);
				return null;
			}
			outStr = sock.exchangeData(cmdStr);
		}

		String retcode = checkMessHeadAndResult(currHsmIdx, outStr, messHead, CommRet);
		if (logger.isDebugEnabled())
			logger.debug("交易返回码  = [" + retcode + "]");
		// A failed check closes the socket before pooling it and marks the server offline until
		// checkHsmOnLine reconnects it.
		if (retcode == null) {
			setRecode(-1);
			sock.close();
			connPool[currHsmIdx].putConnect(sock);//返还Socket句柄到连接池
			setHsmOnLineFlag(currHsmIdx, false);
			return null;
		}
		// "00000000" sets code 0; a nonzero numeric code such as "00000012" sets 12 but the reply
		// is still returned to the caller.
		if (retcode.equals("00000000")) {
			setRecode(0);
		} else {
			// A code that is not the literal zeros but still parses to 0, such as a signed zero,
			// is a failure, and so is a non-numeric code.
			if (parseRetcode(retcode) == 0) {
				setRecode(-1);
				sock.close();
				connPool[currHsmIdx].putConnect(sock);//返还Socket句柄到连接池
				setHsmOnLineFlag(currHsmIdx, false);
				return null;
			} else {
				setRecode(Integer.parseInt(retcode));
			}
		}

		// Short mode closes the socket here instead of handing it back to the pool.
		if (getConnType() == 0) {
			sock.close();
		} else {
			connPool[currHsmIdx].putConnect(sock);//返还Socket句柄到连接池
		}

		return outStr.substring(Math.max(hsmMessaLen[currHsmIdx], 0));
	}

	/**
	 * 检测服务器作状态
	 *
	 * @return 0 检测完成
	 */
	public int checkHsmOnLine() {
		// Only servers flagged offline are probed; a successful connect flags the server online,
		// and any socket obtained goes back to the pool whether or not the probe succeeded.
		MySocket sock = null;

		for (int i = 0; i < realNumOfHsm; i++) {
			if (!getHsmOnLineFlag(i)) {
				sock = connPool[i].getConnect();//获得连接句柄
				if (sock == null) {
					logger.info("连接池[" + (i + 1) + "]没有对象！！");
				} else {
					if (sock.isConnected())
						sock.close();
					if (sock.connectHSM(connPool[i].getHostIP(), connPool[i].getHostPort())) {
						logger.info("连接检测服务器[" + connPool[i].getHostIP() + "][" + connPool[i].getHostPort()
								+ "]成功，服务器置为在线！！");
						setHsmOnLineFlag(i, true);
						if (getConnType() == 0) {
							sock.close();
						}
					} else {
						setHsmOnLineFlag(i, false);
						logger.error("连接检测服务器[" + connPool[i].getHostIP() + "][" + connPool[i].getHostPort()
								+ "]失败，服务器置为不在线！！");
					}
					connPool[i].putConnect(sock);//返还连接池
				}
			}
		}
		return 0;
	}

	/**
	 * 与服务器交互数据
	 *
	 * @param cmdBuff
	 *            发往密码机的命令内容
	 * @param CommRet
	 *            用于检查返回报文的包头一致性，即请求报文包头
	 * @return String 服务器返回的数据
	 * @throws Exception
	 *             操作过程中的错误信息
	 */
	public String commWithHsm(int cmdLen, String cmdBuff, String CommRet) throws Exception {
		String cmdStr = "";
		String outStr = null;
		String messHead = "";
		int currHsmIdx = 0;

		// Short mode skips round-robin and always starts at server 0; long mode takes the next
		// online server.
		if (getConnType() != 0) {
			// 长连接，获取服务器序号
			currHsmIdx = getCurrNumOfHsm();
			if (currHsmIdx < 0) {
				logger.error("获取可用的服务器序号出错 ret = [" + currHsmIdx + "]");
				setRecode(-1);
				return null;
			}
		}

		// A negative header width is clamped to 0 in the shared array, so it stays clamped for
		// later calls too.
		if (hsmMessaLen[currHsmIdx] < 0) {
			hsmMessaLen[currHsmIdx] = 0;
		}
		messHead = genHsmMessageHead(currHsmIdx);

		// The prefix counts the body in the configured charset plus the header: a 10-byte body
		// with a four-character header gives 14, sent as bytes 0 and 14.
		String tmpLenBuf = getPackageLen(cmdBuff.getBytes(HisuDataCharacterSet.getCharSetName()).length
				+ messHead.length());
		cmdStr = tmpLenBuf + messHead + cmdBuff;

		logger.info("发送的数据长度 = [" + cmdStr.length() + "]");
		logger.info("发送的数据头(asc) = [" + HisuStrFunGrp.bcdhex_to_aschex(tmpLenBuf.getBytes("ISO-8859-1")) + "]");

		// 发送命令到服务器，获取返回字符串数据
		for (int i = 0; i < realNumOfHsm; i++) {
			logger.info("与序号为[" + currHsmIdx + "]的服务器进行交互！！");
			if (getHsmOnLineFlag(currHsmIdx)) {
				outStr = exchangeData(currHsmIdx, cmdStr, messHead, CommRet);
			}
			if (outStr != null) {
				break;
			}
			currHsmIdx = (++currHsmIdx) % realNumOfHsm;
		}

		if (outStr == null) {
			logger.error("轮询与所有服务器交互数据失败！！");
			return null;
		}
		return outStr;
	}

	/**
	 * Returns a new array holding res followed by req; neither input is changed.
	 */
	private byte[] bytePlusByte(byte[] res, byte[] req) throws Exception {

		byte[] tmpres = new byte[res.length + req.length];
		int i = 0, j = 0;

		for (i = 0; i < res.length; i++)
			tmpres[i] = res[i];

		for (j = 0; j < req.length; j++)
			tmpres[i + j] = req[j];

		return tmpres;
	}

	/**
	 * Same flow as exchangeData on byte arrays; the reply is decoded with the platform default
	 * charset only for checking.
	 */
	protected byte[] exchangeDataBytes(int currHsmIdx, byte[] cmdStr, String messHead, String CommRet) {
		MySocket sock = null;
		byte[] outStr = null;

		if (currHsmIdx < 0) {
			logger.error("服务器序号[" + currHsmIdx + "]非法！！");
			return null;
		}

		//获得连接句柄
		int loopTimes = 0;
		while (sock == null && (loopTimes++ < 1000)) {
			sock = connPool[currHsmIdx].getConnect();
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}

		logger.info("连接池查询次数  = [" + loopTimes + "]");
		if (sock == null) {
			logger.error("从连接池获取连接句柄失败");
			return null;
		}
		if (logger.isDebugEnabled())
			;

		if (!sock.isConnected()) {
			if (!sock.connectHSM(connPool[currHsmIdx].getHostIP(), connPool[currHsmIdx].getHostPort())) {//建立连接
				logger.error(
						"创建连接到服务器[" + connPool[currHsmIdx].getHostIP() + "][" + connPool[currHsmIdx].getHostPort() + "]失败！！");
				connPool[currHsmIdx].putConnect(sock);//返还连接池
				setHsmOnLineFlag(currHsmIdx, false);
				return null;
			}
		}

		outStr = sock.exchangeDataBytes(cmdStr);
		if (outStr == null) {
			logger.info("与服务器[" + connPool[currHsmIdx].getHostIP() + "][" + connPool[currHsmIdx].getHostPort()
					+ "]交互数据失败！！");

			//关闭Socket
			sock.close();
			if (logger.isDebugEnabled()) {
				logger.debug("关闭连接并尝试重新连接服务器以完成交易！！");
			}
			if (!sock.connectHSM(connPool[currHsmIdx].getHostIP(), connPool[currHsmIdx].getHostPort())) {
				logger.error("尝试重新创建连接到服务器[" + connPool[currHsmIdx].getHostIP() + "]["
						+ connPool[currHsmIdx].getHostPort() + "]失败！！");
				connPool[currHsmIdx].putConnect(sock);//返还Socket句柄到连接池
				setHsmOnLineFlag(currHsmIdx, false);
				setRecode(-1);
				return null;
			}
			outStr = sock.exchangeDataBytes(cmdStr);
		}

		String retcode = null;
		if (outStr != null)
			retcode = checkMessHeadAndResult(currHsmIdx, new String(outStr), messHead, CommRet);
		if (logger.isDebugEnabled()) {
		}
		if (retcode == null) {
			setRecode(-1);
			sock.close();
			connPool[currHsmIdx].putConnect(sock);//返还Socket句柄到连接池
			setHsmOnLineFlag(currHsmIdx, false);
			return null;
		}

		// Both the eight-zero and the two-zero code count as success.
		if ((retcode.equals("00000000")) || retcode.equals("00")) {
			setRecode(0);
		} else {
			// Unlike exchangeData, a zero-parsing failure code here leaves the server's online
			// flag unchanged.
			if (parseRetcode(retcode) == 0) {//当返回码不是00000000时
				setRecode(-1);
				sock.close();
				connPool[currHsmIdx].putConnect(sock);//返还Socket句柄到连接池
				return null;
			} else {
				setRecode(parseRetcode(retcode));
			}
		}

		if (getConnType() == 0) {
			sock.close();
		} else {
			connPool[currHsmIdx].putConnect(sock);//返还Socket句柄到连接池
		}

		// Copies the bytes after the message header into a new array.
		return java.util.Arrays.copyOfRange(outStr, Math.max(hsmMessaLen[currHsmIdx], 0), outStr.length);
	}

	/**
	 * JCE variant: checks the reply with checkMessHeadAndResultForJCE, where "00" alone means
	 * success.
	 */
	protected byte[] exchangeDataBytesForJCE(int currHsmIdx, byte[] cmdStr, String messHead, String CommRet) {
		MySocket sock = null;
		byte[] outStr = null;

		if (currHsmIdx < 0) {
			logger.error("currHsmIdx = " + currHsmIdx);
			return null;
		}

		//获得连接句柄
		int loopTimes = 0;
		while (sock == null && (loopTimes++ < 1000)) {
			sock = connPool[currHsmIdx].getConnect();
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}

		logger.info("连接池查询次数  = [" + loopTimes + "]");
		if (sock == null) {
			logger.error("从连接池获取连接句柄失败");
			return null;
		}
		if (logger.isDebugEnabled())
			;

		if (!sock.isConnected()) {
			if (!sock.connectHSM(connPool[currHsmIdx].getHostIP(), connPool[currHsmIdx].getHostPort())) {//建立连接
				logger.error(
						"创建连接到服务器[" + connPool[currHsmIdx].getHostIP() + "][" + connPool[currHsmIdx].getHostPort() + "]失败！！");
				connPool[currHsmIdx].putConnect(sock);//返还连接池
				setHsmOnLineFlag(currHsmIdx, false);
				return null;
			}
		}

		outStr = sock.exchangeDataBytes(cmdStr);
		if (outStr == null) {
			logger.info("与服务器[" + connPool[currHsmIdx].getHostIP() + "][" + connPool[currHsmIdx].getHostPort()
					+ "]交互数据失败！！");

			//关闭Socket
			sock.close();
			if (logger.isDebugEnabled()) {
				logger.debug("关闭连接并尝试重新连接服务器以完成交易！！");
			}
			if (!sock.connectHSM(connPool[currHsmIdx].getHostIP(), connPool[currHsmIdx].getHostPort())) {
				logger.error("尝试重新创建连接到服务器[" + connPool[currHsmIdx].getHostIP() + "]["
						+ connPool[currHsmIdx].getHostPort() + "]失败！！");
				connPool[currHsmIdx].putConnect(sock);//返还Socket句柄到连接池
				setHsmOnLineFlag(currHsmIdx, false);
				setRecode(-1);
				return null;
			}
			outStr = sock.exchangeDataBytes(cmdStr);
		}

		String retcode = null;
		if (outStr != null)
			retcode = checkMessHeadAndResultForJCE(currHsmIdx, new String(outStr), messHead, CommRet);
		if (logger.isDebugEnabled()) {
		}
		if (retcode == null) {
			setRecode(-1);
			sock.close();
			connPool[currHsmIdx].putConnect(sock);//返还Socket句柄到连接池
			setHsmOnLineFlag(currHsmIdx, false);
			return null;
		}

		if ((retcode.equals("00"))) {
			setRecode(0);
		} else {
			if (parseRetcode(retcode) == 0) {//当返回码不是00时
				setRecode(-1);
				sock.close();
				connPool[currHsmIdx].putConnect(sock);//返还Socket句柄到连接池
				return null;
			} else {
				setRecode(Integer.parseInt(retcode));
			}
		}

		// The socket goes back to the pool in either connection mode.
		connPool[currHsmIdx].putConnect(sock);//返还Socket句柄到连接池
		return java.util.Arrays.copyOfRange(outStr, Math.max(hsmMessaLen[currHsmIdx], 0), outStr.length);
	}

	/**
	 * 与服务器交互数据
	 *
	 * @param cmdBuff
	 *            发往密码机的命令内容
	 * @param CommRet
	 *            用于检查返回报文的包头一致性，即请求报文包头
	 * @return byte[] 服务器返回的数据
	 * @throws Exception
	 *             操作过程中的错误信息
	 */
	public byte[] commWithHsmBytes(int cmdLen, byte[] cmdBuff, String CommRet) throws Exception {
		byte[] cmdStr = null;
		byte[] outStr = null;
		String messHead = "";
		// Unlike commWithHsm, the server index comes from round-robin even in short mode.
		int currHsmIdx = getCurrNumOfHsm();
		if (currHsmIdx < 0) {
			logger.error("获取可用的服务器序号出错 ret = [" + currHsmIdx + "]");
			setRecode(-1);
			return null;
		}
		if (hsmMessaLen[currHsmIdx] < 0) {
			hsmMessaLen[currHsmIdx] = 0;
		}
		messHead = genHsmMessageHead(currHsmIdx);

		byte[] head = new byte[2];
		// The length prefix is the caller's cmdLen plus the header length, not taken from cmdBuff.
		Integer h1 = new Integer((cmdLen + messHead.length()) / 256);
		Integer h2 = new Integer((cmdLen + messHead.length()) % 256);
		head[0] = h1.byteValue();
		head[1] = h2.byteValue();
		if (logger.isDebugEnabled())
			logger.debug("cmdLen = [" + cmdLen + "]");

		// The header digits are encoded with the platform default charset before the body bytes
		// are appended.
		byte[] headMsg = bytePlusByte(head, messHead.getBytes());
		cmdStr = bytePlusByte(headMsg, cmdBuff);

		logger.info("发送的数据长度 = [" + cmdStr.length + "]");
		logger.info("发送的数据头(asc) = [" + HisuStrFunGrp.bcdhex_to_aschex(headMsg) + "]");

		// 发送命令到服务器，获取返回字符串数据
		for (int i = 0; i < realNumOfHsm; i++) {
			logger.info("与序号为[" + currHsmIdx + "]的服务器进行交互！！");
			if (getHsmOnLineFlag(currHsmIdx)) {
				outStr = exchangeDataBytes(currHsmIdx, cmdStr, messHead, CommRet);
			}
			if (outStr != null) {
				break;
			}
			currHsmIdx = (++currHsmIdx) % realNumOfHsm;
		}
		if (outStr == null) {
			logger.error("轮询与所有服务器交互数据失败！！");
			return null;
		}
		return outStr;
	}

	/**
	 * Same framing as commWithHsmBytes, but the exchange and reply check use the JCE rules.
	 */
	public byte[] commWithHsmIn2BytesForJCE(int cmdLen, byte[] cmdBuff, String CommRet) throws Exception {
		byte[] cmdStr = null;
		byte[] outStr = null;
		String messHead = "";
		int currHsmIdx = getCurrNumOfHsm();
		if (currHsmIdx < 0) {
			logger.error("获取可用的服务器序号出错 ret = [" + currHsmIdx + "]");
			setRecode(-1);
			return null;
		}
		if (hsmMessaLen[currHsmIdx] < 0) {
			hsmMessaLen[currHsmIdx] = 0;
		}
		messHead = genHsmMessageHead(currHsmIdx);

		byte[] head = new byte[2];
		Integer h1 = new Integer((cmdLen + messHead.length()) / 256);
		Integer h2 = new Integer((cmdLen + messHead.length()) % 256);
		head[0] = h1.byteValue();
		head[1] = h2.byteValue();
		if (logger.isDebugEnabled())
			logger.debug("cmdLen = [" + cmdLen + "]");

		byte[] headMsg = bytePlusByte(head, messHead.getBytes());
		cmdStr = bytePlusByte(headMsg, cmdBuff);

		logger.info("发送的数据长度 = [" + cmdStr.length + "]");
		logger.info("发送的数据头(asc) = [" + HisuStrFunGrp.bcdhex_to_aschex(headMsg) + "]");

		// 发送命令到服务器，获取返回字符串数据
		for (int i = 0; i < realNumOfHsm; i++) {
			logger.info("与序号为[" + currHsmIdx + "]的服务器进行交互！！");
			if (getHsmOnLineFlag(currHsmIdx))
				outStr = exchangeDataBytesForJCE(currHsmIdx, cmdStr, messHead, CommRet);
			if (outStr != null) {
				break;
			}
			currHsmIdx = (++currHsmIdx) % realNumOfHsm;
		}
		if (outStr == null) {
			logger.error("轮询与所有服务器交互数据失败！！");
			return null;
		}
		return outStr;
	}

	/**
	 * 检查与服务器的连接状态线程类
	 *
	 */
	static class CommHsmThread extends Thread {
		private int seconds = 0;
		MyCommWithTcpSvrForSZT commH = null;

		public CommHsmThread(int intervalTimes) {
			seconds = intervalTimes;
			if (seconds <= 0) {
				seconds = 1;
			}
		}

		@Override
		public void run() {
			for (;;) {
				commH = MyCommWithTcpSvrForSZT.getInstance();
				// While no instance exists, it loops again at once without sleeping.
				if (commH == null) {
					continue;
				}
				try {
					// Exceptions are logged so that one failed check does not end the thread.
					commH.checkHsmOnLine();
				} catch (Exception E) {
					logger.error("CommHsmThread::" + E.getMessage());
				}
				try {
					// An interrupt during the sleep is only logged; the loop has no exit and keeps
					// checking.
					Thread.sleep(seconds * 1000);
				} catch (InterruptedException e) {
					logger.error("CommHsmThread::" + e.getMessage());
				}
			}
		}

	}
}
