/*
 * Sends request messages to up to ten configured TCP servers in round-robin order, through one
 * pooled MySocket connection set per server, and checks each response before returning it. Each
 * request gets a two-byte length prefix and an optional per-server sequence header, and the
 * response must echo that header and carry an acceptable return code. Failures mark a server
 * offline in shared flags, and a background CommHsmThread reconnects offline servers once per
 * second. A parameterised getInstance must run first: it builds the singleton, the pools and the
 * thread, and the no-argument getInstance returns null until then.
 */
package cn.landaria.connPool.socket;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuLog;
import cn.landaria.connPool.commons.HisuStrFunGrp;
import cn.landaria.connPool.commons.SensitiveInformationConfig;

public class MyCommWithTcpSvr
{
	/**
	 * Assigned once by the first parameterised getInstance and read by CommHsmThread on every
	 * cycle.
	 */
	private static MyCommWithTcpSvr instance = null;			// 静态实例指针
	/**
	 * Started by either constructor; its argument of 1 becomes a one-second interval between
	 * online checks.
	 */
	private CommHsmThread commThread = new CommHsmThread(1);
	/**
	 * Sizes every per-server array; a larger hsmNum given to the array constructor is cut down to
	 * this value.
	 */
	private static int maxNumOfHsm = 10;						// 最多支持的加密机的数目
	private String[] hsmHost = new String[maxNumOfHsm];
	private int[] hsmPort = new int[maxNumOfHsm];				// 加密机端口号
	/**
	 * Width of the sequence header for each server; zero or less means no header, and the
	 * commWith* methods raise negative values to 0 before use.
	 */
	private int[] hsmMessaLen = new int[maxNumOfHsm];
	/**
	 * Written under lock and read only through getHsmOnLineFlag, which ignores it when connType is
	 * 0.
	 */
	private boolean[] isHsmOnLine = new boolean[maxNumOfHsm];
	private int hsmTimeOut = 10;								// 服务器读数据超时时间 
	/**
	 * Static, so the constructors and setConnType change it for the whole class; 0 closes each
	 * socket after use and disables online tracking, and any other value returns sockets to the
	 * pool.
	 */
	private static int connType = 1;							// 使用短连接? 还是长连接?
	private int realNumOfHsm = 0;								// 配置的实际服务器个数
	/**
	 * Round-robin cursor into the configured servers, read and advanced under lock by
	 * getCurrNumOfHsm.
	 */
	private int currNumOfHsm = 0;								// 当前服务器序号 从0开始到 realNumOfHsm-1
	/**
	 * Per-server sequence counters behind the message header, each guarded by the matching lock2
	 * entry.
	 */
	private int [] messhead = new int[maxNumOfHsm];
	private int defaultPoolNumber = 100;
	private MyConnectPool[] connPool = new MyConnectPool[maxNumOfHsm];
	/**
	 * Code of the last exchange finished by any thread; GetRecode falls back to it for threads
	 * that have recorded none.
	 */
	private int errCode = 0;
	private final ThreadLocal<Integer> threadRecode = new ThreadLocal<Integer>();
	/**
	 * Guards singleton creation, the online flags and the round-robin cursor.
	 */
	private static Object lock = new Object();
	/**
	 * One lock per server so header counters of different servers advance independently.
	 */
	private static Object lock2[] = new Object[maxNumOfHsm];
	private static HisuLog logger = new HisuLog(MyCommWithTcpSvr.class);
	/**
	 * Milliseconds slept between pool attempts in exchangeData only; the byte variants always
	 * sleep 1 ms.
	 */
	private int connSleepTime = 1;
	public int getConnSleepTime() {
		return connSleepTime;
	}
	public void setConnSleepTime(int connSleepTime) {
		this.connSleepTime = connSleepTime;
	}
	
	public int getConnType() 
	{
		return connType;
	}
	public void setConnType(int connType) 
	{
		this.connType = connType;
	}
	/**
	 * Returns null until a parameterised overload has created the instance.
	 */
	public synchronized static MyCommWithTcpSvr getInstance()  // 用于服务器的后续调用
	{
		return instance;
	}
	
    /**
     * Only the first call's arguments are used; later calls return the existing instance and
     * ignore their arguments, whatever they are.
     */
    public synchronized static MyCommWithTcpSvr getInstance(String ip,int port,int messlen, int timeOut,int connNum, int connType) 
     {
		synchronized(lock)
		{						
			if (instance == null) instance = new MyCommWithTcpSvr(ip,port,messlen,timeOut,connNum, connType);			
			return instance;
		}				
    }
	public synchronized static MyCommWithTcpSvr getInstance(String[] ip,int[] port, int[] messlen, int hsmNum,int timeOut,int connNum, int connType) 
    {
    	synchronized(lock)
    	{
		 	if (instance == null) instance = new MyCommWithTcpSvr(ip,port,messlen,hsmNum,timeOut,connNum, connType);
		 	return instance;
    	}
    }
    public void finalize() throws Throwable
	{		
		super.finalize();
	}
    /**
     * Records the code both as the global fallback and for the calling thread, so GetRecode sees
     * this thread's own result.
     */
    private void setRecode(int code)
    {
    	this.errCode = code;
    	threadRecode.set(code);
    }
    /**
     * Turns a return code into a number, e.g. "00000012" gives 12; text that does not parse gives
     * 0, which callers treat as failure.
     */
    private int parseRetcode(String retcode)
    {
    	try
    	{
    		return Integer.parseInt(retcode);
    	} catch (NumberFormatException e)
    	{
    		return 0;
    	}
    }
    /**
     * The code of this thread's last exchange; errCode, the last one of any thread, before this
     * thread has made one.
     */
    public int GetRecode()
    {
    	Integer code = threadRecode.get();
    	return code == null ? this.errCode : code.intValue();
    }	
	private MyCommWithTcpSvr(String ip, int port, int messlen, int timeOut, int poolNum, int connType)
	{
		synchronized(lock)
    	{
			hsmHost[0] = ip;
			hsmPort[0] = port;
			hsmMessaLen[0] = messlen;
			isHsmOnLine[0] = true;
			this.connType = connType;
			// A pool size of zero or less keeps the default of 100 connections.
			if(poolNum>0) this.defaultPoolNumber = poolNum;
			hsmTimeOut = timeOut;
			connPool[0] = new MyConnectPool(hsmHost[0],hsmPort[0],defaultPoolNumber,hsmTimeOut,connType);
			realNumOfHsm = 1;
			for(int i=0;i<maxNumOfHsm;i++)
			{
				lock2[i] = new Object();
			}
			// The thread starts while instance is still null, because the field is assigned only
			// after this constructor returns.
			commThread.start();
    	}		
	}
	
	/**
	 * ip, port and messlen must hold at least hsmNum entries; with hsmNum of zero or less
	 * realNumOfHsm stays 0, so getCurrNumOfHsm returns -1 for every request.
	 */
	private MyCommWithTcpSvr(String[] ip,int[] port, int[] messlen, int hsmNum,int timeOut,int poolNum, int connType)
	{
		synchronized(lock)
    	{
			if(hsmNum>=maxNumOfHsm) hsmNum = maxNumOfHsm;
			hsmTimeOut = timeOut;
			this.connType = connType;
			if(poolNum>0) this.defaultPoolNumber = poolNum;
			for(int i=0;i<hsmNum;i++)
			{
				hsmHost[i] = ip[i];
				hsmPort[i] = port[i];			
				hsmMessaLen[i] = messlen[i];
				isHsmOnLine[i] = true;
				connPool[i] = new MyConnectPool(hsmHost[i],hsmPort[i],defaultPoolNumber,hsmTimeOut,connType);
				realNumOfHsm = hsmNum;
			}			
			for(int i=0;i<maxNumOfHsm;i++)
			{
				lock2[i] = new Object();
			}
			commThread.start();
    	}
	}
	private String genHsmMessageHead(int idx)
	{
		synchronized(lock2[idx])
		{
			String HsmMessageHead = "";
            long val = 0;
            String tmpstr = "";
            
            // Without a header width the counter is left untouched and the empty string is sent as
            // the header.
            if (hsmMessaLen[idx]<=0)
                return "";
			// Incremented before the wrap test, so after a wrap the header sent is all zeros.
			messhead[idx]++;
			
			// 拼接前面的"1"
			tmpstr = ("1");
			
			tmpstr += HisuStrFunGrp.leftAddZero("0",hsmMessaLen[idx]);
            // val is the largest number the header can hold: "1" followed by the zero string,
            // minus one, which for a width of 4 is 9999.
            val = Long.parseLong(tmpstr) - 1;
            
            // The counter wraps to 0 once it reaches that limit or 99999999, so it never needs
            // more digits than the header width.
            if (messhead[idx]>=99999999 ||messhead[idx]>=val) messhead[idx] = 0;
            
			HsmMessageHead += HisuStrFunGrp.leftAddZero(Integer.toString(messhead[idx]),hsmMessaLen[idx]);
			
	
			return HsmMessageHead;	
		}
		
	}
    /**
     * Encodes the length as two big-endian bytes, e.g. 300 gives 0x01 and 0x2C; ISO-8859-1 maps
     * each byte to one char, so both bytes survive in the String, and lengths above 65535 keep
     * only the low 16 bits.
     */
    private String getPackageLen(int cmdLen) throws Exception
    {
        byte[] head   = new byte[2];
        String cmdLenStr = null;

        Integer h1 = new Integer( cmdLen / 256 );
        Integer h2 = new Integer( cmdLen % 256 );

        head[0] = h1.byteValue();
        head[1] = h2.byteValue();

        cmdLenStr = new String(head,"ISO-8859-1");
        return cmdLenStr;
    }

	// 检查返回报文是否正确
	private String checkResult(String recv,String cmdHeaderSrc)
	{
		String cmdHeaderDest = "";
		String retcode = "";
		if(recv == null)
		{
			logger.error("CheckResult::接收到的数据为null！！");
			return null;
		}
		
		// The response, with any sequence header removed, must start with the request's CommRet
		// text; the return code is then the eight characters at offsets 13 to 20.
		cmdHeaderDest = recv.substring(0,cmdHeaderSrc.length());
		if(cmdHeaderDest.equals(cmdHeaderSrc))
		{
			retcode = recv.substring(13,21);
			return retcode;
		}
		else
		{
			logger.error("请求["+ cmdHeaderSrc + "]与响应[" + cmdHeaderDest + "]不匹配！！");
			return null;
		}
	}

	// 检查数据是否合法
	private String checkResultForJCE(String recv,String cmdHeaderSrc)
	{
		String cmdHeaderDest = "";
		String retcode = "";

		if(recv == null)
		{
			logger.error("接收数据为空");
			return null;
		}
		// Responses shorter than four non-blank characters are rejected with null.
		if(recv.trim() != "" && recv.trim().length() >= 4)
		{
			// 前导序号HSMIP|IP长度|IP
			if (recv.length() >= 6 && recv.substring(0,5).equals("HSMIP"))   //以HSMIP 开头 
			{
				// An optional prefix "HSMIP", then a four-digit length, then that many characters
				// is removed before the command check.
				String len = recv.substring(5,9);
				String value = recv.substring(9,9 + Integer.parseInt(len));
				recv = recv.substring(9 + Integer.parseInt(len));			
			}

			// If the first four characters equal the expected answer the code is "00"; otherwise
			// characters 2 and 3 of the response become the code.
			cmdHeaderDest = recv.substring(0,4);
			if(cmdHeaderDest.equals(cmdHeaderSrc))
			{
				retcode = "00";
			}
			else
			{
				retcode = recv.substring(2,4);
			}
			return retcode;
		}
		logger.error("接收数据长度小于4");
		return null;
	}

	private String checkMessHeadAndResult(int idx, String recv,String MessHead, String cmdHeaderSrc)
	{
		String messHeadDest = "";

		if(recv == null)
		{
			logger.error("接收到的数据为null！！");
			return null;
		}
		
		// Before the header is removed, the response must reach header width plus 24 characters,
		// e.g. 32 for a width of 8, and its character at header width plus 12 must be '0' to count
		// as a response.
		if(recv.length() < Math.max(hsmMessaLen[idx], 0) + 24)
		{
			logger.error("CheckMessHeadAndResult::报文长度太短，必须大于等于24个字节！！");
			return null;
		}		
		// 判断是否为命令应答报文
		if(recv.charAt(Math.max(hsmMessaLen[idx], 0) + 12) != '0')
		{
			logger.error("CheckMessHeadAndResult::不是响应报文！！");
			return null;
		}
		
		if(hsmMessaLen[idx] <= 0)
		{
			return checkResult(recv,cmdHeaderSrc);
		}
		
		// The echoed sequence header must match exactly what was sent, so an answer that belongs
		// to another request on the same socket is rejected.
		messHeadDest = recv.substring(0,hsmMessaLen[idx]);
		if(!MessHead.equals(messHeadDest))
		{
			logger.error("CheckMessHeadAndResult::目的消息头[" + messHeadDest + "] 不等于源消息头[" + MessHead + "]");
			return null;
		}
		else
		{
			return checkResult(recv.substring(hsmMessaLen[idx]),cmdHeaderSrc);
		}

	}

	/**
	 * Unlike checkMessHeadAndResult there is no response-flag test, and without a header no
	 * minimum length beyond the four characters that checkResultForJCE requires.
	 */
	private String checkMessHeadAndResultForJCE(int idx,String recv, String MessHead,String cmdHeaderSrc)
	{
		String MessHeadDest = "";                                                      

		if(recv == null)
		{
			logger.error("接收数据为空");
			return null;
		}

		if(hsmMessaLen[idx] <= 0)
		{
			return checkResultForJCE(recv,cmdHeaderSrc);
		}

		if(recv.trim() == "" || recv.trim().length() < hsmMessaLen[idx]+4)
		{
			logger.error("接收数据长度小于" + (hsmMessaLen[idx]+4));
			return null;
		}
		MessHeadDest = recv.substring(0,hsmMessaLen[idx]);
		if(!MessHead.equals(MessHeadDest))
		{
			logger.error("接收数据的消息头不一致.收到的MessHeadDest[" + MessHeadDest + "] 期望的MessHead:[" + MessHead + "]");
			return null;
		}
		else
		{
			return checkResultForJCE(recv.substring(hsmMessaLen[idx]),cmdHeaderSrc);
		}
    }


	/**
	 * Picks the next online server and moves the cursor past it; e.g. with 3 servers, cursor 1 and
	 * server 1 offline, it returns 2 and leaves the cursor at 0. Returns -1 when no servers are
	 * configured or all are offline.
	 */
	private synchronized 	int getCurrNumOfHsm()
	{
		synchronized(lock)
		{
			int currNum = 0;
			if(this.realNumOfHsm <= 0) return -1;
			int i=0;
			
			while(true)
			{
				if(!getHsmOnLineFlag(currNumOfHsm))
				{
					if(logger.isDebugEnabled())
					{
						logger.debug("序号为["+ currNumOfHsm +"]的服务器["+ hsmHost[currNumOfHsm] +"]["+hsmPort[currNumOfHsm]+"]不在线！！");
					}
					currNumOfHsm = (currNumOfHsm+1) % realNumOfHsm;
					i++;
					if(i >= this.realNumOfHsm)
					{
						logger.error("检查["+this.realNumOfHsm+"]台服务器均不在线!!");
						return -1;
					}
				}
				else break;
			}
			
			currNum = this.currNumOfHsm;
			if(logger.isDebugEnabled())
			{
				logger.debug("序号为["+ currNum +"]的服务器["+ hsmHost[currNum] +"]["+hsmPort[currNum]+"]在线！！");
			}

			currNumOfHsm = (currNumOfHsm+1) % realNumOfHsm;
			return currNum;
		}
	}
	/**
	 * In short-connection mode flags written by failures are ignored here, so failed servers stay
	 * selectable.
	 */
	private boolean getHsmOnLineFlag(int hsmIdx)
	{
		if(getConnType()==0)  // 短连接时不维护在线标志,始终视为在线.
			return true;
		else
		{
			synchronized(lock)
			{
				return isHsmOnLine[hsmIdx];
			}
		}
	}
	private void setHsmOnLineFlag(int hsmIdx,boolean flag)
	{
		synchronized(lock)
		{
			isHsmOnLine[hsmIdx] = flag;
		}
	}
    /**
     * Sends one framed request to one server and returns the response without its sequence header,
     * or null; on every path it records a code for GetRecode.
     */
    protected String exchangeData(int currHsmIdx, String cmdStr, String messHead, String CommRet)
	{
		MySocket sock = null;
		String outStr = null;
		if(currHsmIdx < 0)
		{
			logger.error("服务器序号["+ currHsmIdx +"]非法！！");
			setRecode(-1);
			return null;
		}
		int loopTimes = 0;
		// Polls the pool up to 1000 times, sleeping connSleepTime ms after each attempt; an
		// interrupt restores the flag and stops the wait.
		while(sock == null && loopTimes++<1000)
		{
			sock = connPool[currHsmIdx].getConnect();
			try
			{
				Thread.sleep(getConnSleepTime());
			} catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				break;
			}
		}
		logger.info("连接池查询次数  = [" + loopTimes+"]");
		if(sock == null)
		{
			logger.error("从连接池获取连接句柄失败");
			setRecode(-1);
			return null;
		}
		
		if(logger.isDebugEnabled())
		{
			logger.debug("获取到的连接池句柄 ["+ sock.serial + "]对应的服务器地址["+ hsmHost[currHsmIdx] +"]["+hsmPort[currHsmIdx]+"]");
		}
		// A pooled socket may be unconnected, so it is connected here; on failure it goes back to
		// the pool and the server is marked offline.
		if(!sock.isConnected())  // 如果连接池的连接未连接,去连接连接池的服务器.
		{
			if( !sock.connectHSM(connPool[currHsmIdx].getHostIP(),connPool[currHsmIdx].getHostPort()) )
			{
				logger.error("创建连接到服务器["+ connPool[currHsmIdx].getHostIP() + "][" + connPool[currHsmIdx].getHostPort() + "]失败！！");
				connPool[currHsmIdx].putConnect(sock);
				setHsmOnLineFlag( currHsmIdx, false); 
				
				setRecode(-1);
				return null;
			}
		}
		outStr = sock.exchangeData(cmdStr); // 发交易
		// A failed exchange gets one retry on a fresh connection, so a single dropped connection
		// does not fail the request.
		if(outStr == null)
		{
			logger.info("与服务器[" + connPool[currHsmIdx].getHostIP() + "][" + connPool[currHsmIdx].getHostPort() + "]交互数据失败！！");
			sock.close();
			if(logger.isDebugEnabled())
			{
				logger.debug("关闭连接并尝试重新连接服务器以完成交易！！");
			}
			if( !sock.connectHSM(connPool[currHsmIdx].getHostIP(),connPool[currHsmIdx].getHostPort()) )
			{
				logger.error("尝试重新创建连接到服务器["+ connPool[currHsmIdx].getHostIP() + "][" + connPool[currHsmIdx].getHostPort() + "]失败！！");
				connPool[currHsmIdx].putConnect(sock);
				setHsmOnLineFlag( currHsmIdx, false); 
				setRecode(-1);
				return null;
			}
			outStr = sock.exchangeData(cmdStr);
		}
		
		String retcode = checkMessHeadAndResult(currHsmIdx,outStr,messHead,CommRet);
		if(logger.isDebugEnabled())
		{
			logger.debug("交易返回码  = [" + retcode+"]");
		}
		// A missing or mismatched response closes the socket before pooling it and marks the
		// server offline until CommHsmThread reconnects it.
		if(retcode == null)
		{
			
			setRecode(-1);
			sock.close();
			connPool[currHsmIdx].putConnect(sock);
			setHsmOnLineFlag( currHsmIdx, false); 
			return null;
		}
		if (retcode.equals("00000000"))
		{
			setRecode(0);
		}
		else
		{
			// A non-"00000000" code that still parses to 0 is treated as failure, and so is a
			// non-numeric code.
			if (parseRetcode(retcode)==0)
			{
				setRecode(-1);
				sock.close();
				connPool[currHsmIdx].putConnect(sock);
				setHsmOnLineFlag( currHsmIdx, false); 
				return null;
			}
			
			setRecode(parseRetcode(retcode));
		}
		
		// Short connections are closed here and pooled ones returned, which only happens on the
		// success paths above.
		if(getConnType()==0) sock.close();
		else  connPool[currHsmIdx].putConnect(sock);
		
		// Strips the sequence header; a negative width counts as zero.
		return outStr.substring(Math.max(hsmMessaLen[currHsmIdx], 0));
	}
	/**
	 * For each offline server it takes one pooled socket, reconnects it, and marks the server
	 * online only if the connect succeeds; the socket is returned either way, and the result is
	 * always 0.
	 */
	public int checkHsmOnLine() // 核查服务器状态 让不在线的机器上线!!
	{
		
		MySocket sock = null;
		for(int i=0;i<this.realNumOfHsm;i++)
		{
			// Because getHsmOnLineFlag returns true when connType is 0, this loop checks nothing
			// in short-connection mode.
			if(!getHsmOnLineFlag(i))
			{
				sock = connPool[i].getConnect();
				if(sock == null)
				{
					logger.info("连接池["+(i+1)+"]没有对象！！");
				}
				else
				{
					if(sock.isConnected())
					{
						sock.close();
					}
					if (sock.connectHSM(connPool[i].getHostIP(),connPool[i].getHostPort()))   // 尝试测试是否连接,如果可以就是在线.
					{
						logger.info("连接检测服务器["+ connPool[i].getHostIP() +"]["+connPool[i].getHostPort()+"]成功，服务器置为在线！！");
						setHsmOnLineFlag(i,true);
						if(getConnType()==0) sock.close();
					}
					else
					{
						setHsmOnLineFlag(i,false);
						logger.error("连接检测服务器["+ connPool[i].getHostIP() +"]["+connPool[i].getHostPort()+"]失败，服务器置为不在线！！");
					}
					connPool[i].putConnect(sock);
				}
			}
		}
		return 0;
	}
    /**
     * In short-connection mode the round robin is skipped and the first attempt always goes to
     * server 0; otherwise the start comes from getCurrNumOfHsm.
     */
    public String commWithHsm(int cmdLen,String cmdBuff, String CommRet) throws Exception
    {
			String cmdStr = "";
			String outStr = null;
			String messHead = "";
			
			int 	currHsmIdx = 0;

			if (connType != 0)
			{
				/* 获取服务器序号*/
				currHsmIdx = getCurrNumOfHsm();	
				if(currHsmIdx < 0)
				{
					logger.error("获取可用的服务器序号出错 ret = [" + currHsmIdx + "]");
					setRecode(-1);
					return null;
				}
			}
	
            if(hsmMessaLen[currHsmIdx] < 0) hsmMessaLen[currHsmIdx] = 0;
			
			/* 生成消息头 */
			messHead = genHsmMessageHead(currHsmIdx);
			
			/* 拼接数据 */
            String tmpLenBuf = getPackageLen(cmdBuff.getBytes(HisuDataCharacterSet.getCharSetName()).length + messHead.length());
            // The length prefix counts the bytes of cmdBuff in the configured charset plus the
            // header characters, e.g. a 50-byte body with an 8-character header gives 58.
            cmdStr = tmpLenBuf + messHead+cmdBuff;

			// cmdBuff must be at least 13 characters long; only the text after position 13 is
			// masked for logging, and the first 13 characters are logged as they are.
			String packData = cmdBuff.substring(13);
			SensitiveInformationConfig  sensitiveInformationConfig = new SensitiveInformationConfig();
			String maskedData = sensitiveInformationConfig.replaceSensitiveInfo(packData,packData.getBytes("GBK").length);
			String logStr = CommRet  + maskedData;

			logger.info("发送的数据(bcd) = ["+logStr+"]");

			logger.info("发送的数据(asc) = ["+HisuStrFunGrp.bcdhex_to_aschex(tmpLenBuf.getBytes("ISO-8859-1"))+HisuStrFunGrp.bcdhex_to_aschex((cmdBuff.substring(0,13)+maskedData).getBytes(HisuDataCharacterSet.getCharSetName()))+"]");
			// Tries each configured server at most once starting at the chosen index, skipping
			// offline ones; the same frame and header go to every server tried.
			for (int i = 0; i < this.realNumOfHsm; i++) 
			{ 
				
				logger.info("与序号为[" + currHsmIdx + "]的服务器进行交互！！");

				/* 发送并接收受数据 */
				if(getHsmOnLineFlag(currHsmIdx))
				{
					outStr = exchangeData(currHsmIdx,cmdStr,messHead,CommRet);
				}
				if(outStr != null) break;
				currHsmIdx = (currHsmIdx +1) %  this.realNumOfHsm;
			}
			if (outStr == null)
			{
				logger.error("轮询与所有服务器交互数据失败！！");
				setRecode(-1);
				return null;
			}
			
			return outStr;   
    }

	/**
	 * Returns a new array holding res followed by req.
	 */
	private byte[] bytePlusByte(byte[] res, byte[] req)
		throws Exception
	{
		byte[] tmpres = new byte[res.length + req.length];
		int i = 0, j = 0;
		for(i=0;i<res.length;i++)
		{
			tmpres[i] = res[i];
		}
		for(j =0;j<req.length;j++)
		{
			tmpres[i+j] = req[j];
		}
		return tmpres;
	}

	/**
	 * Byte form of exchangeData with three differences: a fixed 1 ms pool wait, the socket's own
	 * error code on connect failure, and "00" also accepted as success.
	 */
	protected byte[] exchangeDataBytes(int currHsmIdx, byte[] cmdStr, String messHead, String CommRet)
	{
		MySocket sock = null;
		byte[] outStr = null;
		if(currHsmIdx < 0)
		{
			logger.error("服务器序号["+ currHsmIdx +"]非法！！");
			setRecode(-1);
			return null;
		}
		int loopTimes = 0;
		while(sock == null && loopTimes++<1000)
		{
			sock = connPool[currHsmIdx].getConnect();
			try
			{
				Thread.sleep(1);
			} catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				break;
			}
		}
		logger.info("连接池查询次数  = [" + loopTimes+"]");
		if(sock == null)
		{
			logger.error("从连接池获取连接句柄失败");
			setRecode(-1);
			return null;
		}
		
		logger.isDebugEnabled();
		if(!sock.isConnected())
		{
			if( !sock.connectHSM(connPool[currHsmIdx].getHostIP(),connPool[currHsmIdx].getHostPort()) )
			{
				logger.error("创建连接到服务器["+ connPool[currHsmIdx].getHostIP() + "][" + connPool[currHsmIdx].getHostPort() + "]失败！！");
				connPool[currHsmIdx].putConnect(sock);
				setHsmOnLineFlag( currHsmIdx, false); 
				
				setRecode(sock.getErrCode());
				return null;
			}
		}
		outStr = sock.exchangeDataBytes(cmdStr);
		if(outStr == null)
		{
			logger.info("与服务器[" + connPool[currHsmIdx].getHostIP() + "][" + connPool[currHsmIdx].getHostPort() + "]交互数据失败！！");
			sock.close();
			if(logger.isDebugEnabled())
			{
				logger.debug("关闭连接并尝试重新连接服务器以完成交易！！");
			}
			if( !sock.connectHSM(connPool[currHsmIdx].getHostIP(),connPool[currHsmIdx].getHostPort()) )
			{
				logger.error("尝试重新创建连接到服务器["+ connPool[currHsmIdx].getHostIP() + "][" + connPool[currHsmIdx].getHostPort() + "]失败！！");
				connPool[currHsmIdx].putConnect(sock);
				setHsmOnLineFlag( currHsmIdx, false); 
				setRecode(sock.getErrCode());
				return null;
			}
			outStr = sock.exchangeDataBytes(cmdStr);
		}
		
		String retcode =null;
		if(outStr!=null)
		{
			// new String without a charset decodes with the platform default before the header and
			// code are checked.
			retcode= checkMessHeadAndResult(currHsmIdx,new String(outStr),messHead,CommRet);
		}
		logger.isDebugEnabled();
		if(retcode == null)
		{
			setRecode(-1);
			sock.close();
			connPool[currHsmIdx].putConnect(sock);
			setHsmOnLineFlag( currHsmIdx, false);
			return null;
		}
		if (retcode.equals("00000000") || retcode.equals("00"))
		{
			setRecode(0);
		}
		else
		{
			// A nonzero code that does not parse fails the request but leaves the server online,
			// unlike exchangeData.
			if (parseRetcode(retcode)==0)
			{
				setRecode(-1);
				sock.close();
				connPool[currHsmIdx].putConnect(sock);
				return null;
			}
			
			setRecode(parseRetcode(retcode));
		}
		if(getConnType()==0) sock.close();
		else  connPool[currHsmIdx].putConnect(sock);
		
		return java.util.Arrays.copyOfRange(outStr, Math.max(hsmMessaLen[currHsmIdx], 0), outStr.length);
	}

	/**
	 * Uses the JCE response checks, accepts only "00" as success, and always returns the socket to
	 * the pool whatever connType is.
	 */
	protected byte[] exchangeDataBytesForJCE(int currHsmIdx, byte[] cmdStr, String messHead, String CommRet)
	{
		MySocket sock = null;
		byte[] outStr = null;
		if(currHsmIdx < 0)
		{
			logger.error("currHsmIdx = " + currHsmIdx);
			setRecode(-1);
			return null;
		}
		int loopTimes = 0;
		while(sock == null && loopTimes++<1000)
		{
			sock = connPool[currHsmIdx].getConnect();
			try
			{
				Thread.sleep(1);
			} catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				break;
			}
		}
		logger.info("连接池查询次数  = [" + loopTimes+"]");
		if(sock == null)
		{
			logger.error("从连接池获取连接句柄失败");
			setRecode(-1);
			return null;
		}
		
		logger.isDebugEnabled();
		if(!sock.isConnected())
		{
			if( !sock.connectHSM(connPool[currHsmIdx].getHostIP(),connPool[currHsmIdx].getHostPort()) )
			{
				logger.error("创建连接到服务器["+ connPool[currHsmIdx].getHostIP() + "][" + connPool[currHsmIdx].getHostPort() + "]失败！！");
				connPool[currHsmIdx].putConnect(sock);
				setHsmOnLineFlag( currHsmIdx, false); 
				
				setRecode(-1);
				return null;
			}
		}
		outStr = sock.exchangeDataBytes(cmdStr);
		if(outStr == null)
		{
			logger.info("与服务器[" + connPool[currHsmIdx].getHostIP() + "][" + connPool[currHsmIdx].getHostPort() + "]交互数据失败！！");
			sock.close();
			if(logger.isDebugEnabled())
			{
				logger.debug("关闭连接并尝试重新连接服务器以完成交易！！");
			}
			if( !sock.connectHSM(connPool[currHsmIdx].getHostIP(),connPool[currHsmIdx].getHostPort()) )
			{
				logger.error("尝试重新创建连接到服务器["+ connPool[currHsmIdx].getHostIP() + "][" + connPool[currHsmIdx].getHostPort() + "]失败！！");
				connPool[currHsmIdx].putConnect(sock);
				setHsmOnLineFlag( currHsmIdx, false); 
				setRecode(-1);
				return null;
			}
			outStr = sock.exchangeDataBytes(cmdStr);
		}
		
		String retcode =null;
		if(outStr!=null)
		{
			retcode= checkMessHeadAndResultForJCE(currHsmIdx,new String(outStr),messHead,CommRet);
		}
		logger.isDebugEnabled();
		if(retcode == null)
		{
			setRecode(-1);
			sock.close();
			connPool[currHsmIdx].putConnect(sock);
			setHsmOnLineFlag( currHsmIdx, false);
			return null;
		}
		if (retcode.equals("00"))
		{
			setRecode(0);
		}
		else
		{
			if (parseRetcode(retcode)==0)
			{
				setRecode(-1);
				sock.close();
				connPool[currHsmIdx].putConnect(sock);
				return null;
			}
			
			setRecode(parseRetcode(retcode));
		}
		
		connPool[currHsmIdx].putConnect(sock);
		
		return java.util.Arrays.copyOfRange(outStr, Math.max(hsmMessaLen[currHsmIdx], 0), outStr.length);
	}

    /**
     * Always uses the round robin, even in short-connection mode; when every server fails it
     * returns null without recording a code, so GetRecode keeps this thread's last value.
     */
    public byte[] commWithHsmBytes(int cmdLen,byte[] cmdBuff, String CommRet) throws Exception
    {
		byte[] outStr = null;
		String messHead = "";
		
		/* 获取服务器序号*/
		int currHsmIdx = getCurrNumOfHsm();	
		if(currHsmIdx < 0)
		{
			logger.error("获取可用的服务器序号出错 ret = [" + currHsmIdx + "]");
			setRecode(-1);
			return null;
		}

        if(hsmMessaLen[currHsmIdx] < 0) hsmMessaLen[currHsmIdx] = 0;
		
		/* 生成消息头 */
		messHead = genHsmMessageHead(currHsmIdx);
		
		/* 拼接数据 */
		
        byte   []head   = new byte[2];
        // The prefix is the caller's cmdLen plus the header length, not the real byte count of cmdBuff.
        Integer h1 = new Integer( (cmdLen + messHead.length()) / 256 );
        Integer h2 = new Integer( (cmdLen + messHead.length()) % 256 );
        head[0] = h1.byteValue();
        head[1] = h2.byteValue();
        if(logger.isDebugEnabled())
        	logger.debug("cmdLen = [" + cmdLen +"]");
        
		// Frame layout is two length bytes, then the header in the platform default encoding, then
		// cmdBuff unchanged.
		byte[] headMsg = bytePlusByte(head,messHead.getBytes());

        byte[] cmdStr = bytePlusByte(headMsg,cmdBuff);

		// Decodes the body as GBK only for logging; the bytes sent are not affected.
		String packStr = new String(cmdBuff,"GBK");
		String packData = packStr.substring(13);
		SensitiveInformationConfig  sensitiveInformationConfig = new SensitiveInformationConfig();
		String maskedData = sensitiveInformationConfig.replaceSensitiveInfo(packData,packData.getBytes("GBK").length);
		String logStr = CommRet  + maskedData;
		logger.info("发送的数据(bcd) = ["+logStr+"]");

		logger.info("发送的数据(asc) = ["+HisuStrFunGrp.bcdhex_to_aschex(headMsg)+HisuStrFunGrp.bcdhex_to_aschex((packStr.substring(0,13)+maskedData).getBytes("GBK"))+"]");
		for (int i = 0; i < this.realNumOfHsm; i++) 
		{ 
			logger.info("与序号为[" + currHsmIdx + "]的服务器进行交互！！");
			/* 发送并接收受数据 */
			if(getHsmOnLineFlag(currHsmIdx))
			{
				outStr = exchangeDataBytes(currHsmIdx,cmdStr,messHead,CommRet);
			}
			if(outStr != null) break;
			currHsmIdx = (currHsmIdx +1) %  this.realNumOfHsm;
		}
		if (outStr == null)
		{
			logger.error("轮询与所有服务器交互数据失败！！");
			return null;
		}
		
		return outStr;   
    }
    /**
     * Same framing and rotation as commWithHsmBytes, but it logs only the frame length and header,
     * so cmdBuff needs no minimum length.
     */
    public byte[] commWithHsmIn2BytesForJCE(int cmdLen,byte[] cmdBuff, String CommRet) throws Exception
    {
		byte[] outStr = null;
		String messHead = "";
		
		/* 获取服务器序号*/
		int currHsmIdx = getCurrNumOfHsm();	
		if(currHsmIdx < 0)
		{
			logger.error("获取可用的服务器序号出错 ret = [" + currHsmIdx + "]");
			setRecode(-1);
			return null;
		}

        if(hsmMessaLen[currHsmIdx] < 0) hsmMessaLen[currHsmIdx] = 0;
		
		/* 生成消息头 */
		messHead = genHsmMessageHead(currHsmIdx);
		
		/* 拼接数据 */
		
        byte   []head   = new byte[2];
        Integer h1 = new Integer( (cmdLen + messHead.length()) / 256 );
        Integer h2 = new Integer( (cmdLen + messHead.length()) % 256 );
        head[0] = h1.byteValue();
        head[1] = h2.byteValue();
        if(logger.isDebugEnabled())
        	logger.debug("cmdLen = [" + cmdLen +"]");
        
		byte[] headMsg = bytePlusByte(head,messHead.getBytes());

        byte[] cmdStr = bytePlusByte(headMsg,cmdBuff);

		logger.info("发送的数据长度 = ["+cmdStr.length+"]");

		logger.info("发送的数据头(asc) = ["+HisuStrFunGrp.bcdhex_to_aschex(headMsg)+"]");
		for (int i = 0; i < this.realNumOfHsm; i++) 
		{ 
			logger.info("与序号为[" + currHsmIdx + "]的服务器进行交互！！");
			/* 发送并接收受数据 */
			if(getHsmOnLineFlag(currHsmIdx))
			{
				outStr = exchangeDataBytesForJCE(currHsmIdx,cmdStr,messHead,CommRet);
			}
			if(outStr != null) break;
			currHsmIdx = (currHsmIdx +1) %  this.realNumOfHsm;
		}
		if (outStr == null)
		{
			logger.error("轮询与所有服务器交互数据失败！！");
			return null;
		}
		
		return outStr;   
    }

    /**
     * Runs forever on the singleton, calling checkHsmOnLine and then sleeping the configured
     * number of seconds; failures and interrupts are logged and the loop goes on.
     */
    static class CommHsmThread extends Thread
	{
		private int seconds = 0;
		MyCommWithTcpSvr commH = null;
		public CommHsmThread(int intervalTimes)
		{
			seconds = intervalTimes;
			if(seconds<=0) seconds = 1;
		}
		public void run()
		{
			while(true)
			{
				commH = MyCommWithTcpSvr.getInstance();
				// Retries at once without sleeping until the constructor that started this thread
				// has returned and the instance field is set.
				if( commH == null) continue;
				try
				{
					commH.checkHsmOnLine();
				}catch(Exception E)
				{
					logger.error("CommHsmThread::" + E.getMessage());
				}
				try
				{
					Thread.sleep(seconds*1000);
				}catch(InterruptedException e)
				{
					logger.error("CommHsmThread::" + e.getMessage());
				}
			}
		}
	}
}
