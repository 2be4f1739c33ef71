/*
 * Keeps one shared client that sends framed requests to up to ten configured servers, each through
 * its own connection pool, choosing servers round-robin and skipping ones marked offline.
 * commWithHsm and commWithHsmBytes build the frame: a two-byte length, an optional per-server
 * serial number, then the command. They then try each server in turn through exchangeData or
 * exchangeDataBytes. Those borrow a pooled socket, reconnect once on failure, and check the
 * reply's serial number, response flag and eight-character return code. Failures mark a server
 * offline, and a background CommHsmThread calls checkHsmOnLine every second to bring offline
 * servers back. The per-thread return code from the last call is read with GetRecode.
 */
package hisu.ConnPool.TSSCAPI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuStrFunGrp;

//检测服务器是否在线，并对请求信息加流水号，判断服务器是否在线
//检测服务器状态类，单例模式
public class MyCommWithTcpSvr
{

	private static MyCommWithTcpSvr instance = null;
	/**
	 * The watcher thread is created with an interval of 1, so offline servers are re-probed about
	 * once a second; it is started by whichever constructor runs.
	 */
	private  CommHsmThread commThread = new CommHsmThread(1);
	/**
	 * Upper bound on servers; the multi-server constructor caps hsmNum to this, and every
	 * per-server array below is sized by it.
	 */
	private static int maxNumOfHsm = 10;//最大可执行操作的加密机个数
	private String hsmHost[] = new String[maxNumOfHsm];         //加密机ip
	private int hsmPort[] = new int[maxNumOfHsm];             //端口号
	private int hsmMessaLen[] = new int[maxNumOfHsm];         //发送到加密机的消息头长度
													         //为0表示类型为无流水号
	private boolean isHsmOnLine[] = new boolean[maxNumOfHsm];             //判断连接状态，是否在线
	private int hsmTimeOut = 10;                               //超时
	
	/**
	 * Static, so it is shared across the whole process; when 0 each socket is closed before being
	 * handed back to its pool after a call or a probe.
	 */
	private static int connType = 0;//tcp/ip 通信方式， 0 为短链接，超过结束时间后即断开;1  为长连接
	//控制是否断掉tcp/ip连接的变量，如要控制在规定的时间内断掉，增加该变量的设置即可
	
	 private int realNumOfHsm = 0;        //配置文件中实际已加载的加密机个数      
	 /**
	  * Round-robin cursor, read and advanced only under lock in getCurrNumOfHsm, so successive
	  * requests start on different servers.
	  */
	 private int currNumOfHsm = 0;        //当前操作的加密机序号
	 /**
	  * Per-server serial counters, each guarded by its own lock2 entry so servers do not contend
	  * with each other.
	  */
	 private int messhead[] = new int[maxNumOfHsm];               //各加密机当前的流水号
	 private int defaultPoolNumber = 100;
	
	//定义HSMIP的连接池
	 private MyConnectPool connPool[] = new MyConnectPool[maxNumOfHsm];
	 
	 /**
	  * Last return code written by any thread; GetRecode falls back to it only for a thread that
	  * has never had a code set.
	  */
	 private int errCode = 0;
	 private final ThreadLocal<Integer> threadRecode = new ThreadLocal<Integer>();
	/**
	 * Guards singleton creation, the online flags and the round-robin cursor.
	 */
	private static Object lock = new Object();
	private static Object[] lock2 = new Object[maxNumOfHsm];
	
	private static Log logger = LogFactory.getLog(MyCommWithTcpSvr.class);
  
	public int getConnType()
	{
		return connType;
	}
	public void setConnType(int connType) {
		MyCommWithTcpSvr.connType = connType;
	}
	
	//获取单实例方法，单例模式必备代码
	public static synchronized MyCommWithTcpSvr getInstance()
    {
        // Returns null until one of the parameterised overloads has built the instance; the
        // watcher thread relies on this to wait.
        return instance;
    }
	//获取单实例方法,若实例未被创建，先创建，否则直接返回已经创建的实例
   public static synchronized MyCommWithTcpSvr getInstance(String ip, int port, int messlen, int timeOut, int connNum)
   {
	   // Only the first call's arguments take effect; later calls return the existing instance and
	   // ignore their parameters.
	   synchronized(lock)
	   {
		   if(instance == null)
			   instance = new MyCommWithTcpSvr(ip, port, messlen, timeOut, connNum);
		   return instance;
	   }
        
   }
   
   public static  synchronized MyCommWithTcpSvr getInstance(String ip[], int port[], int messlen[], int hsmNum, int timeOut, int connNum)
   {
	   synchronized(lock)
	   {
		   if(instance == null)
			   instance = new MyCommWithTcpSvr(ip, port, messlen, hsmNum, timeOut, connNum);
		   return instance;
	   }
   }
   
    public void finalize() throws Throwable
    {
    	super.finalize();
    }

    /**
     * Each code is stored both per thread and in the shared field, so concurrent callers read
     * their own result through GetRecode.
     */
    private void setRecode(int code)
    {
        errCode = code;
        threadRecode.set(code);
    }
    
    public int GetRecode()
    {
        Integer code = threadRecode.get();
        return code == null ? errCode : code.intValue();
    }

    /**
     * Turns a non-numeric return code into 0, which the exchange methods treat the same as a zero
     * code, namely as a failure.
     */
    private int parseRetcode(String retcode)
    {
        try {
            return Integer.parseInt(retcode);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
   
//对服务器个数为1时的初始化设置
    private MyCommWithTcpSvr(String ip, int port, int messlen, int timeOut, int poolNum)
    {
    	synchronized(lock)
    	{
    		hsmHost[0] = ip;
	        hsmPort[0] = port;
	        hsmMessaLen[0] = messlen;
	        isHsmOnLine[0] = true;
	        // A non-positive pool size keeps the default of 100 connections.
	        if(poolNum > 0)
	        	defaultPoolNumber = poolNum;
	        // The pool is created after hsmTimeOut is assigned from timeOut.
	        hsmTimeOut = timeOut;
	        connPool[0] = new MyConnectPool(hsmHost[0], hsmPort[0], defaultPoolNumber, hsmTimeOut);
	
	        realNumOfHsm = 1;
	        hsmTimeOut = timeOut;
	
	        int i;
	        // All ten lock objects are created even though only one server is configured, because
	        // genHsmMessageHead synchronises on lock2[idx].
	        for(i = 0; i < maxNumOfHsm; i ++)
	        	lock2[i] = new Object();
	  
	        //检测服务器是否在线的线程在没有实例化对象之前，即被调用了
	        commThread.start();
    	}
    }
    
    private MyCommWithTcpSvr(String ip[], int port[], int messlen[], int hsmNum, int timeOut, int poolNum)
    {
    	synchronized(lock)
    	{
    		// The ip, port and messlen arrays must hold at least hsmNum entries after this cap, or
    		// the loop throws.
    		if(hsmNum >= maxNumOfHsm)
        		hsmNum = maxNumOfHsm;
        	
        	hsmTimeOut = timeOut;
        	if(poolNum > 0)
        		defaultPoolNumber = poolNum;
        	
            int i;
            for(i = 0; i < hsmNum; i ++)
            {
                hsmHost[i] = ip[i];
                hsmPort[i] = port[i];
                hsmMessaLen[i] = messlen[i];
                isHsmOnLine[i] = true;
                connPool[i] = new MyConnectPool(hsmHost[i], hsmPort[i], defaultPoolNumber, hsmTimeOut);
                realNumOfHsm = hsmNum;
                
            }
            
            for(i = 0; i < maxNumOfHsm; i ++)
            	lock2[i] = new Object();
            commThread.start();
    	}
    }

    //生成加密机信息头
    private String genHsmMessageHead(int idx)
    {
    	synchronized(lock2[idx])
    	{
    		String HsmMessageHead = "";
            long val = 0;
            
            if(hsmMessaLen[idx] <= 0)
                return "";
            	
            messhead[idx] ++;
            val = Long.parseLong("1" + HisuStrFunGrp.leftAddZero("0", hsmMessaLen[idx]));
			val = val - 1;
            if((messhead[idx] >= 99999999) || (messhead[idx] >= val))
                messhead[idx] = 0;
				
            HsmMessageHead = HsmMessageHead + HisuStrFunGrp.leftAddZero(Integer.toString(messhead[idx]),hsmMessaLen[idx]);
            return HsmMessageHead;
    	}
    }
   //以两个16进制数的形式返回数据包长度
    private String getPackageLen(int cmdLen) throws Exception
    {

        byte[] head = new byte[2];
        String cmdLenStr = null;

        Integer h1 = new Integer(cmdLen / 256);
        Integer h2 = new Integer(cmdLen % 256);

        // byteValue keeps only the low eight bits, so a length of 65536 or more wraps silently in
        // the high byte.
        head[0] = h1.byteValue();
        head[1] = h2.byteValue();

        cmdLenStr = new String(head, "ISO-8859-1");

        return cmdLenStr;
    }
    
  //校验服务返回的错误码
    private String checkResult(String recv, String cmdHeaderSrc)
    {
    	String cmdHeaderDest = "";
        String retcode = "";
        
        if(recv == null)
        {
        	logger.error("CheckResult::接收到的数据为null！！");
            return null;
        }
        cmdHeaderDest = recv.substring(0,cmdHeaderSrc.length());
        if(!(cmdHeaderDest.equals(cmdHeaderSrc)))
        {
        	logger.error("请求[" + cmdHeaderSrc + "]与响应[" + cmdHeaderDest + "]不匹配！！");
            return null;
        }
        retcode = recv.substring(13,21);
        return retcode;
    }
    //从包头中获取错误码
    private String checkMessHeadAndResult(int idx, String recv, String MessHead, String cmdHeaderSrc)
    {
        String messHeadDest = "";
        if(recv == null)
        {
            logger.error("接收到的数据为null！！");
            return null;
        }

        // A negative configured header length is treated as zero here, so the minimum length is
        // just 24.
        if(recv.length() < Math.max(hsmMessaLen[idx], 0) + 24)
        {
            logger.error("CheckMessHeadAndResult::报文长度太短，必须大于等于24个字节！！");
            return null;
        }

        // Offsets 12 and 24 are counted from the end of the serial header, where the command header starts.
        if(recv.charAt(Math.max(hsmMessaLen[idx], 0) + 12) != '0')
        {
            logger.error("CheckMessHeadAndResult::不是响应报文！！");
            return null;
        }
        // 只有一个通讯包头，且该包头已被处理过了。
        if(hsmMessaLen[idx] <= 0)
            return checkResult(recv, cmdHeaderSrc);

        messHeadDest = recv.substring(0,hsmMessaLen[idx]);
        if(!MessHead.equals(messHeadDest))
        {
            logger.error("CheckMessHeadAndResult::目的消息头[" + messHeadDest + "] 不等于源消息头[" + MessHead + "]");
            return null;
        }

        // The serial number is cut off first so that checkResult sees the reply starting at the
        // command header.
        return checkResult(recv.substring(hsmMessaLen[idx]), cmdHeaderSrc);
    }
    
    /**
     * Picks the next online server. Starting at the cursor, it steps past offline servers at most
     * realNumOfHsm times and returns -1 if every one is offline. Example with 3 servers, cursor 1
     * and server 1 offline: 1 is skipped, 2 is online and returned, and the cursor moves on to 0.
     */
    private synchronized int getCurrNumOfHsm()
    {
        synchronized(lock)
        {
            if(realNumOfHsm <= 0)
                return -1;

            int i;
            for(i = 0; (isHsmOnLine[currNumOfHsm] != true)&&(i < realNumOfHsm); i ++)
            {
                logger.debug("序号为[" + currNumOfHsm + "]的服务器[" + hsmHost[currNumOfHsm] + "][" + hsmPort[currNumOfHsm] + "]不在线！！");
                currNumOfHsm = ((currNumOfHsm + 1) % (realNumOfHsm));
            }

            if(i >= realNumOfHsm)
            {
                logger.error("检查[" + realNumOfHsm + "]台服务器均不在线!!");
                return -1;
            }
            int currNum = currNumOfHsm;
            logger.debug("序号为[" + currNum + "]的服务器[" + hsmHost[currNum] + "][" + hsmPort[currNum] + "]在线！！");
            currNumOfHsm = ((currNumOfHsm + 1) % (realNumOfHsm));
            return currNum;
        }
    }
    
  private synchronized void setHsmOnLineFlag(int hsmIdx, boolean flag)
  {
      synchronized(lock)
      {
          isHsmOnLine[hsmIdx] = flag;
      }
  }
  
  //与服务器进行数据交换
  protected String exchangeData(int currHsmIdx, String cmdStr, String messHead, String CommRet)
  {
	  	MySocket sock = null;
	  	String outStr = null;
	  	if(currHsmIdx < 0)
        {
            logger.error("服务器序号[" + currHsmIdx + "]非法！！");
            return null;
        }
	  	int loopTimes = 0;
	  	// Polls the pool for up to 5000 tries, sleeping 1 ms each time. An interrupt restores the
	  	// thread's interrupt flag and stops waiting.
	  	while(sock == null && (loopTimes ++ < 5000)) {
	  		sock = connPool[currHsmIdx].getConnect();
	  		try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				break;
			}
	  	}
	  	logger.info("连接池查询次数  = [" + loopTimes + "]");
		if(sock == null) {
			logger.error("从连接池获取连接句柄失败");
			return null;
		}
		logger.debug("获取到的连接池句柄 [" + sock.serial + "]对应的服务器地址[" + hsmHost[currHsmIdx] + "][" + hsmPort[currHsmIdx] + "]");
	      
		// Pooled sockets may be disconnected, because connType 0 closes them before returning
		// them, so they are reconnected here on demand.
		if(sock.isConnected() != true)
		{
			if(sock.connectHSM(connPool[currHsmIdx].getHostIP(), connPool[currHsmIdx].getHostPort()) != true)
			{
				logger.error("创建连接到服务器[" + connPool[currHsmIdx].getHostIP() + "][" +connPool[currHsmIdx].getHostPort() + "]失败！！");
				connPool[currHsmIdx].putConnect(sock);
				setHsmOnLineFlag(currHsmIdx, false);
				return null;
			}
		}
		
		// A failed exchange gets exactly one retry on a fresh connection; if that retry also
		// returns null, the check below sets the code to -1.
		outStr = sock.exchangeData(cmdStr);
		if(outStr == null)
		{
			logger.error("与服务器[" + connPool[currHsmIdx].getHostIP() + "][" +connPool[currHsmIdx].getHostPort() + "]交互数据失败！！");
			sock.close();
			logger.debug("关闭连接并尝试重新连接服务器以完成交易！！");
			if(sock.connectHSM(connPool[currHsmIdx].getHostIP(), connPool[currHsmIdx].getHostPort()) != true)
			{
				logger.error("尝试重新创建连接到服务器[" + connPool[currHsmIdx].getHostIP() + "][" + connPool[currHsmIdx].getHostPort() + "]失败！！");
				connPool[currHsmIdx].putConnect(sock);
				setHsmOnLineFlag(currHsmIdx, false);
				setRecode(-1);
				return null;
			}
			
			outStr = sock.exchangeData(cmdStr);
		}
		
		String retcode = checkMessHeadAndResult(currHsmIdx, outStr, messHead, CommRet);
		logger.debug("交易返回码  = [" + retcode + "]");
		if(retcode == null)
		{
			setRecode(-1);
			// A mismatched or malformed reply closes the socket so that any leftover bytes cannot
			// be read as the answer to the next request.
			sock.close();
			connPool[currHsmIdx].putConnect(sock);
			return null;
		}
		else if(retcode.equals("00000000"))
		{
			setRecode(0);
		}
		else
		{
			// Codes other than the literal "00000000" that still parse to zero count as failure. A
			// non-numeric code counts as failure too.
			if(parseRetcode(retcode) == 0)
			{
				setRecode(-1);
				sock.close();
				connPool[currHsmIdx].putConnect(sock);
				return null;
			}

			// This parse cannot throw, because parseRetcode already returned a nonzero value for
			// the same string. A nonzero code is recorded, yet the reply is still returned to the
			// caller.
			setRecode(Integer.parseInt(retcode));
		}

		if(getConnType() == 0)
			sock.close();
		connPool[currHsmIdx].putConnect(sock);
		return outStr.substring(Math.max(hsmMessaLen[currHsmIdx], 0));
  }

  /**
   * Probes only servers flagged offline. A successful reconnect on a pooled socket flags the
   * server online, and a failure keeps it offline. It always returns 0, and a server whose pool
   * hands out no socket is skipped until the next round.
   */
  public int checkHsmOnLine()
  {
	  MySocket sock = null;
	  int i;
	  for(i = 0; i < realNumOfHsm; i ++)
	  {
		  if(isHsmOnLine[i] != true)
		  {
			  sock = connPool[i].getConnect();
			  if(sock == null)
			  {
				  logger.info("连接池[" + (i + 1) + "]没有对象！！");
				  continue;
			  }

			  if(sock.isConnected() == true)
				  sock.close();
			  if(sock.connectHSM(connPool[i].getHostIP(), connPool[i].getHostPort()) == true)
			  {
				  logger.info("连接检测服务器[" + connPool[i].getHostIP() + "][" + connPool[i].getHostPort() + "]成功，服务器置为在线！！");
				  setHsmOnLineFlag(i, true);
				  if(getConnType() == 0)
					  sock.close();
			  }
			  else
			  {
				  setHsmOnLineFlag(i, false);
				  logger.error("连接检测服务器[" + connPool[i].getHostIP() + "][" + connPool[i].getHostPort() + "]失败，服务器置为不在线！！");
			  }
			connPool[i].putConnect(sock);
		  }
	  }
	  return 0;
  }
  
  //组包后轮询在线的服务器进行数据交互
  public String commWithHsm(int cmdLen, String cmdBuff, String CommRet) throws Exception
  {
	  String cmdStr = "";
      String outStr = null;
      String messHead = "";
      
      int currHsmIdx = getCurrNumOfHsm();
      if(currHsmIdx < 0)
      {
          logger.error("获取可用的服务器序号出错 ret = [" + currHsmIdx + "]");
          setRecode(-1);
          return null;
      }
      
      // A negative header length is clamped to 0 so that the server is treated as sending no
      // serial number from now on.
      if(hsmMessaLen[currHsmIdx] < 0)
          hsmMessaLen[currHsmIdx] = 0;
      //生成流水号
      messHead = genHsmMessageHead(currHsmIdx);
      
      String tmpLenBuf = getPackageLen(cmdBuff.getBytes(HisuDataCharacterSet.getCharSetName()).length+messHead.length());
      
      cmdStr = tmpLenBuf + messHead + cmdBuff;
      logger.info("发送的数据长度(bcd) ＝ [" + cmdBuff + "]");
      logger.info("发送的数据长度(asc) = [" + HisuStrFunGrp.bcdhex_to_aschex(tmpLenBuf.getBytes("ISO-8859-1")) + HisuStrFunGrp.bcdhex_to_aschex(cmdBuff.getBytes(HisuDataCharacterSet.getCharSetName())) + "]");

	      int i;
	      // Tries at most realNumOfHsm servers, starting with the chosen one and wrapping round.
	      // Offline servers are passed over, and outStr stays null for them.
	      for(i = 0; i < realNumOfHsm; i ++)
	      {
	          logger.info("与序号为[" + currHsmIdx + "]的服务器进行交互！！");
	
	          if(isHsmOnLine[currHsmIdx])
	              outStr = exchangeData(currHsmIdx, cmdStr, messHead, CommRet);
	
	          if(outStr != null)
	              break;
	          currHsmIdx = ((currHsmIdx + 1) % (realNumOfHsm));
	      }
	
	      // Unlike the no-server case above, this path leaves the return code as the last exchange
	      // set it.
	      if(outStr == null)
	      {
	          logger.error("轮询与所有服务器交互数据失败！！");
	          return null;
	      }

        return outStr;
    }
  
  /**
   * Returns a new array holding res followed by req; neither input is changed.
   */
  private byte[] bytePlusByte(byte[] res, byte[] req) throws Exception
  {
	  byte[] tmpres = new byte[res.length+req.length];
	  int i = 0;
	  int j = 0;
      for(i = 0; i < res.length; i++)
    	  tmpres[i] = res[i];
      for(j = 0; j < req.length; j++)
    	  tmpres[i+j] = req[j];
	  return tmpres;
    }
  
  /**
   * Byte-array form of exchangeData with the same pool, reconnect, retry and return-code rules.
   * The reply is decoded with the platform default charset only for checking, and the serial
   * number is cut off as raw bytes.
   */
  protected byte[] exchangeDataBytes(int currHsmIdx, byte[] cmdStr, String messHead, String CommRet)
  {
	  MySocket sock = null;
	  byte[] outStr = null;
	  if(currHsmIdx < 0)
      {
          logger.error("服务器序号[" + currHsmIdx + "]非法！！");
          return null;
      }
	  	int loopTimes = 0;
	  	while(sock == null && (loopTimes ++ < 5000)) {
	  		sock = connPool[currHsmIdx].getConnect();
	  		try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				break;
			}
	  	}
	  	logger.info("连接池查询次数  = [" + loopTimes + "]");
		if(sock == null) {
			logger.error("从连接池获取连接句柄失败");
			return null;
		}
		logger.debug("获取到的连接池句柄 [" + sock.serial + "]对应的服务器地址[" + hsmHost[currHsmIdx] + "][" + hsmPort[currHsmIdx] + "]");
	      
		if(sock.isConnected() != true)
		{
			if(sock.connectHSM(connPool[currHsmIdx].getHostIP(), connPool[currHsmIdx].getHostPort()) != true)
			{
				logger.error("创建连接到服务器[" + connPool[currHsmIdx].getHostIP() + "][" +connPool[currHsmIdx].getHostPort() + "]失败！！");
				connPool[currHsmIdx].putConnect(sock);
				setHsmOnLineFlag(currHsmIdx, false);
				return null;
			}
		}
		
		outStr = sock.exchangeDataBytes(cmdStr);
		if(outStr == null)
		{
			logger.error("与服务器[" + connPool[currHsmIdx].getHostIP() + "][" +connPool[currHsmIdx].getHostPort() + "]交互数据失败！！");
			sock.close();
			logger.debug("关闭连接并尝试重新连接服务器以完成交易！！");
			if(sock.connectHSM(connPool[currHsmIdx].getHostIP(), connPool[currHsmIdx].getHostPort()) != true)
			{
				logger.error("尝试重新创建连接到服务器[" + connPool[currHsmIdx].getHostIP() + "][" + connPool[currHsmIdx].getHostPort() + "]失败！！");
				connPool[currHsmIdx].putConnect(sock);
				setHsmOnLineFlag(currHsmIdx, false);
				setRecode(-1);
				return null;
			}
			outStr = sock.exchangeDataBytes(cmdStr);
		}
		
		// A reply that is still null after the retry is passed on as null, so the check fails and
		// the code becomes -1.
		String retcode = checkMessHeadAndResult(currHsmIdx, outStr == null ? null : new String(outStr), messHead, CommRet);
		logger.debug("交易返回码  = [" + retcode + "]");
		if(retcode == null)
		{
			setRecode(-1);
			sock.close();
			connPool[currHsmIdx].putConnect(sock);
			return null;
		}
		else if(retcode.equals("00000000"))
		{
			setRecode(0);
		}
		else
		{
			if(parseRetcode(retcode) == 0)
			{
				setRecode(-1);
				sock.close();
				connPool[currHsmIdx].putConnect(sock);
				return null;
			}

			setRecode(Integer.parseInt(retcode));
		}

		// As in the String variant, connType 0 closes the socket before it is returned.
		if(getConnType() == 0)
			sock.close();
		connPool[currHsmIdx].putConnect(sock);

		// Cuts off the serial number by byte count, which matches its character count because the
		// header length is taken from the same configured width.
		return java.util.Arrays.copyOfRange(outStr, Math.max(hsmMessaLen[currHsmIdx], 0), outStr.length);
  
  }
  /**
   * Frames cmdBuff the same way as commWithHsm, but builds the bytes directly and encodes the
   * serial number with the platform default charset.
   */
  public byte[] commWithHsmBytes(int cmdLen, byte[] cmdBuff, String CommRet) throws Exception
  {
	  byte[] outStr = null;
      String messHead = "";
      
      int currHsmIdx = getCurrNumOfHsm();
      if(currHsmIdx < 0)
      {
          logger.error("获取可用的服务器序号出错 ret = [" + currHsmIdx + "]");
          setRecode(-1);
          return null;
      }
      
      if(hsmMessaLen[currHsmIdx] < 0)
          hsmMessaLen[currHsmIdx] = 0;
      //生成流水号
      messHead = genHsmMessageHead(currHsmIdx);
      
      byte[] head = new byte[2];         
        // Here the length prefix is cmdLen as given plus the header length; it is not derived from
        // cmdBuff.
        Integer h1 = new Integer((cmdLen + messHead.length()) / 256);
        Integer h2 = new Integer((cmdLen + messHead.length()) % 256);

        head[0] = h1.byteValue();
        head[1] = h2.byteValue();

        logger.debug("cmdLen = [" + cmdLen + "]");
	  // The frame is the two length bytes, then the serial-number bytes, then cmdBuff.
	  byte[] headMsg = bytePlusByte(head,messHead.getBytes());
      byte[] cmdStr = bytePlusByte(headMsg,cmdBuff);
          
      logger.info("发送的数据(bcd) = [" + new String(cmdBuff) + "]");
      logger.info("发送的数据(asc) = [" + HisuStrFunGrp.bcdhex_to_aschex(cmdStr) + "]");

	      int i;
	      for(i = 0; i < realNumOfHsm; i ++)
	      {
	          logger.info("与序号为[" + currHsmIdx + "]的服务器进行交互！！");
	
	          if(isHsmOnLine[currHsmIdx])
	              outStr = exchangeDataBytes(currHsmIdx, cmdStr, messHead, CommRet);
	
	          if(outStr != null)
	              break;
	          currHsmIdx = ((currHsmIdx + 1) % (realNumOfHsm));
	      }
	
	      if(outStr == null)
	      {
	          logger.error("轮询与所有服务器交互数据失败！！");
	          return null;
	      }

        return outStr;
    }


   /**
    * Background probe loop that calls checkHsmOnLine on the singleton, then sleeps for the
    * configured number of seconds.
    */
   static class CommHsmThread extends Thread
  {
	  private int seconds = 0;
	  MyCommWithTcpSvr commH = null;
	  
	  public CommHsmThread(int intervalTimes)
	  {
		  seconds = intervalTimes;
		  // Zero or negative intervals become 1 second, so the loop never runs with a zero sleep.
		  if(seconds <= 0)
			  seconds = 1;
	  }
	  
	 public void run()
	 {
		 for(;;)
		 {
			 commH = MyCommWithTcpSvr.getInstance();
			 // It loops straight back without sleeping until the singleton exists. The constructor
			 // starts this thread before the instance field is assigned, so the first calls can
			 // still see null.
			 if(commH == null)
				 continue;
			 
			 try
			 {
				 commH.checkHsmOnLine();
			 }
			 catch(Exception E)
			 {
				 // Exceptions from a probe are only logged, so the loop keeps running.
				 logger.error("CommHsmThread::" + E.getMessage());
			 }
			  try
	          {
	              Thread.sleep(seconds * 1000);
	          }
	          catch(InterruptedException e)
	          {
	        	  // An interrupt is logged and then ignored, so the thread keeps polling and does
	        	  // not stop.
	        	  logger.error("CommHsmThread::" + e.getMessage());
	          }
		 }
	 }
  }
  
}
