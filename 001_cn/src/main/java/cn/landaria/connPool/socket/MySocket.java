/*
 * Holds one TCP connection to a server for MyConnectPool, which creates instances with a serial
 * number and a timeout in seconds. connectHSM opens the socket in up to three 1-second attempts
 * and records the outcome in IsConn, TimeOutFlag and errCode. exchangeData and exchangeDataBytes
 * then send a request, set the read timeout from iTimeOut and read one reply framed by a 2-byte
 * big-endian length. The string path returns the body decoded with the configured charset and the
 * byte path returns the raw body; both give null on failure, and close releases the streams and
 * socket.
 */
package cn.landaria.connPool.socket;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

public class MySocket {
//internal data
	private final int TIME_OUT=20000;//缺省超时时间(ms)
	/**
	 * Initial receive buffer for recvFromHSM; Arrays.copyOf enlarges it when the header announces
	 * a longer reply.
	 */
	private final int MAX_BUF_LENGTH=8193;//接收缓冲区大小8K 
//public data	
	public int serial;//连接池中连接的顺序号
//private data
	private Socket sock;
	private InputStream is;
	private OutputStream os;	
	/**
	 * Read timeout in milliseconds; setTimeOut takes seconds and multiplies them by 1000.
	 */
	private int iTimeOut=0;//超时时间(ms)
	private boolean TimeOutFlag;//=True表示连接超时
	private boolean IsConn;//=True表示连接成功	
	public int getErrCode() {
		return errCode;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode; 
	}
	/**
	 * Starts at 0 and is changed only by the failure paths of connectHSM or by setErrCode.
	 */
	private int errCode;
	private HisuLog logger = new HisuLog(MySocket.class);	

	/**
	 * serial is the position the pool gave this connection; the timeout starts at the same 20
	 * seconds as TIME_OUT.
	 */
	public MySocket(int iserial ){
		sock = null;
		is = null;
		os = null;
		IsConn=false;
		iTimeOut=20000;
		TimeOutFlag=false;
		serial = iserial;
	}
	
	
	/**
	 * Used for short connections created by MyConnectPool.getConnect, where serial stays 0.
	 */
	public MySocket(){
		sock = null;
		is = null;
		os = null;
		IsConn=false;
		iTimeOut=TIME_OUT;
		TimeOutFlag=false;	
	}
		/**
	 * 功    能：建立与一个服务器的连接,连接超时时最多重试两次
	 * 参    数：ip<String>, 服务器地址; port<int>, 服务器端口
	 * 返 回 值：true 成功，false 失败
	 */
	protected boolean connectHSM(final String ip, final int port) {
		try {
			try {
				sock = new Socket();		
				// A linger of 0 makes close reset the connection at once instead of waiting to
				// send pending data.
				sock.setSoLinger(true, 0);		
				// The connect timeout is fixed at 1000 ms; iTimeOut only bounds reads.
				sock.connect(new InetSocketAddress(ip, port), 1000);    		   
				is = sock.getInputStream();
				os = sock.getOutputStream(); 
				IsConn = true;
			} catch (InterruptedIOException iioe) {
				// Only a timeout whose message starts with this text is retried; any other
				// InterruptedIOException leaves IsConn unchanged and logs nothing.
				if (iioe.getMessage().startsWith("connect timed out")) {

					logger.error("创建连接到服务器[" + ip
							+ "][" + port + "] 第1次失败,重新创建连接.");
					try {
						sock = new Socket();
						sock.setSoLinger(true, 0);
						sock.connect(new InetSocketAddress(ip, port), 1000);
						is = sock.getInputStream();
						os = sock.getOutputStream();
						IsConn = true;
					}catch (InterruptedIOException iioe2) {
						if (iioe2.getMessage().startsWith("connect timed out")) {
							logger.error("创建连接到服务器[" + ip
									+ "][" + port + "] 第2次失败,重新创建连接.");
							try {
								sock = new Socket();
								sock.setSoLinger(true, 0);
								sock.connect(new InetSocketAddress(ip, port), 1000);
								is = sock.getInputStream();
								os = sock.getOutputStream();
								IsConn = true;
							}catch (InterruptedIOException iioe3) {
							
								if (iioe3.getMessage().startsWith("connect timed out")) {
									// After three timeouts, errCode is -10061 and TimeOutFlag is
									// set.
									setErrCode(-10061);
								}
								logger.error("创建连接到服务器[" + ip
										+ "][" + port + "]" + "IO异常[" + iioe3.getMessage() + "]");
													
								TimeOutFlag = true;
								IsConn = false;
							}catch (Exception e3) {
						
								// A message starting with "port" or "Connection refused" sets
								// -111, and a message equal to the ip text sets -10061; otherwise
								// errCode keeps its earlier value.
								if (e3.getMessage().startsWith("port") || e3.getMessage().startsWith("Connection refused")) {
									setErrCode(-111);
								}
								if (e3.getMessage().equals(ip)) {
									setErrCode(-10061);
								}
								
								IsConn = false;
								logger.error("创建连接到服务器[" + ip
										+ "][" + port + "]" + "异常[" + e3.getMessage() + "]");
							}
						}
					} catch (Exception e) {
						if (e.getMessage().startsWith("port") || e.getMessage().startsWith("Connection refused")) {
							setErrCode(-111);
						}
						
						if (e.getMessage().equals(ip)) {
							setErrCode(-10061);
						}
						
						IsConn = false;
						logger.error("创建连接到服务器[" + ip
								+ "][" + port + "]" + "异常[" + e.getMessage() + "]");
					}
				}
			}catch (Exception e) {
				if (e.getMessage().startsWith("port") || e.getMessage().startsWith("Connection refused")) {
					setErrCode(-111);
				}			
				
				if (e.getMessage().equals(ip)) {
					setErrCode(-10061);
				}
				
				IsConn = false;
				logger.error("创建连接到服务器[" + ip
						+ "][" + port + "]" + "异常[" + e.getMessage() + "]");
			}
		}catch(Throwable e){
		}
		// Any Throwable, including a NullPointerException from a null exception message in the
		// handlers above, is discarded, so the caller sees only IsConn.
		return IsConn;
	}	
	
	
	/**
	 * 功    能：交易请求
	 * 参    数：String in 待处理的请求串
	 * 返 回 值：String 应答串,为null表示出错
	 */	
	protected String exchangeData( String in) 
	{		
		String out = null;		
		try {		   //发送数据
		     if( sendToHSM(in) == false )
		     	return null;    

		     // The read timeout is set after the send, so each exchange uses the current iTimeOut;
		     // any exception ends in null without logging here.
		     sock.setSoTimeout( iTimeOut );
		     			      				    
		     out = recvFromHSM();      
		     return out;			    
					
		}
		catch(Exception e) {		   
		} 
			return null;		
	}
	
	protected byte[] exchangeDataBytes(byte[] in)
	{
		byte[] out = null;
		try {
		     //发送数据
		     if( sendToHSMBytes(in) == false )
		     	return null;    

		     sock.setSoTimeout( iTimeOut );
		     			      				    
		     out = recvFromHSMBytes();      
		     return out;
					
		}
		catch(Exception e) {
		} 
			return null;
			
	}	
	
	/**
	 * 功    能：向加密机发送数据
	 * 参    数：String， 待发送的数据
	 * 返 回 值：boolean
	 */
	private boolean sendToHSM(String str) throws IOException
	{
	        byte[] f1 = new byte[2] ;
	        
					// Throws when the string is shorter than two ISO-8859-1 bytes, and
					// exchangeData turns that into null.
					System.arraycopy(str.getBytes("ISO-8859-1"), 0, f1, 0, 2);

	        try {        		     			
					
		  // The first two characters, the length header, go out as ISO-8859-1 so that each becomes
		  // exactly one byte; the rest is encoded as GBK.
		  os.write(str.substring(0, 2).getBytes("ISO-8859-1"));
		  os.write(str.substring(2).getBytes("GBK"));
		  os.flush( );
					
	         return true;

	        }catch(IOException e) {					
					
					logger.error("发送数据到服务器异常，异常描述  = [" + e.getMessage( ) +"]");
					return false;
	        }		
	}

	/**
	 * Writes the bytes exactly as given and adds no header.
	 */
	private boolean sendToHSMBytes(byte[] str) throws IOException, InterruptedException
	{
	        try {        		     			
					
		  os.write(str);
		  os.flush();
					
	         return true;

	        }catch(IOException e)
	        {					
					logger.error("发送数据到服务器异常，异常描述  = [" + e.getMessage( ) +"]");
					return false;
	        }		
	}
	
	/**
	 * 功    能：从加密机接收数据(成功处理应返回MAC/PIN，出错时会返回错误代码)
	 * 参    数：无 
	 * 返 回 值：String
	 */
	private String recvFromHSM()
	{
		String out = null;		
		byte[] out1 = null;
		byte[] out2 = null;
		int iRcvLen  = 0;
		
	    try{
	    	out1 = new byte[MAX_BUF_LENGTH];     		
	    	// Reads until the whole reply, header included, has come; the first 2 bytes are dropped
	    	// as the header. A read of fewer than 2 bytes, or -1 at end of stream, makes the array
	    	// size negative, so null is returned.
	    	iRcvLen = is.read(out1);    	
			while (iRcvLen > 0 && (iRcvLen < 2 || iRcvLen < byteToInt(out1) + 2)) {
				// Example: a first read of 5 bytes with header 0x00 0x0A needs 12 bytes in all, so
				// the next read asks for 7 at offset 5. A header above 8191 grows the buffer
				// first.
				int iTotal = iRcvLen < 2 ? 2 : byteToInt(out1) + 2;
				if (out1.length < iTotal)
					out1 = Arrays.copyOf(out1, iTotal);
				int n = is.read(out1, iRcvLen, iTotal - iRcvLen);
				if (n <= 0)
					break;
				iRcvLen += n;
			}
	    	
	    	out2 = new byte[iRcvLen-2];
	    	
	    	if (iRcvLen >0 ) {	    	

	    		System.arraycopy(out1, 2, out2, 0, iRcvLen-2);
		    	out = new String(out2,HisuDataCharacterSet.getCharSetName());
		    }else{
			out=null;
			out1=null;
			out2=null;
		    }			    
		   return out;	    	
          	
		}catch(SocketTimeoutException e) { 
			// Reading the timeout for the log can itself fail; that is ignored and null is still
			// returned.
			try {
				logger.error("接收数据超时["+e.getMessage()+"]"+"超时时间["+sock.getSoTimeout( )/1000 +"]秒!!");
			}catch (Exception ex) {	}
			return null;
		}			
		catch(Exception e){
			logger.info("接收数据异常 = ["+e.getMessage( ) +"]");
			
			return null;
		}
	}
	
		//返回接收到的字节数组
	private byte[] recvFromHSMBytes()
	{
		byte[] out = null;		
		byte[] lenbuf = new byte[2];
		int iRcvLen  = 0;
		int iDataLen = 0;

		try{
			iRcvLen = is.read(lenbuf);			
			// A header split after its first byte is completed; any other short read returns null.
			if (iRcvLen == 1 && is.read(lenbuf, 1, 1) == 1)
				iRcvLen = 2;
			if (iRcvLen !=2 )
			{
				logger.error("RecvFromHSM recv length error:: iRcvLen = ["+ iRcvLen+"]");
				return null;				
			}
			
			// Example: header 0x01 0x2C gives 300, so the loop reads until out holds 300 body
			// bytes.
			iDataLen = byteToInt(lenbuf);
			out = new byte[iDataLen];
		
			int nIdx=0;
			while( nIdx<iDataLen )
			{
				iRcvLen = is.read(out, nIdx, iDataLen-nIdx );
				if ( iRcvLen <= 0 )
					break;
				nIdx+=iRcvLen;
			}			
			// If the stream ends early, nIdx falls short and null is returned.
			if(nIdx!=iDataLen)
			{
				logger.info("recvFromHSMBytes recv length error:: read length:"+nIdx+"!="
						+"excepted length::"+iDataLen);
				return null;
			}
			// An announced length of 0 also returns null, so an empty body cannot be told apart
			// from a failure.
			if (nIdx>0)
				return out;		
			else
				return null;			

		}catch(SocketTimeoutException e) {
			try {
				logger.error("等待接收服务器响应超时，超时时间 = ["+sock.getSoTimeout()+"]，异常描述  = ["+e.getMessage()+"]");
			}catch (Exception ex) {	}
			return null;
		}
		catch(Exception e){
			logger.error("接收服务器响应异常，异常描述  = ["+e.getMessage( ) +"]");
			
			return null;
		}
	}

	/**
	 * byteToInt
	 * 将字节数组转换成整型
	 * eg: byte[] b={0x00,0x31};
	 * 		 int s=byteToInt(b);
	 * 	输出结果s=49  
	 * 0x31=3*16+1=49 
	 * 
	 * @param b 待转换的字节数组
	 * @return  转换后的整型数据
	 */
	public int byteToInt(byte[] b){
		int s = 0;
		// Masking with 0xff keeps bytes of 128 and above positive, so {0x01, 0x2C} gives 300 and
		// {0xFF, 0xFF} gives 65535; only the first two bytes are read.
		int s0 = b[0] & 0xff;// 高位
		int s1 = b[1] & 0xff;
		s = s0*256+s1;

		return s;
	}	
	
	/**
	 * 功    能：结束连接，释放资源
	 * 参    数：无 
	 * 返 回 值：void
	 */	
	protected void close() 
	{
		try {	
			
			// On a socket that never connected, the null streams throw into the catch, which still
			// marks the connection down.
			os.close();
			is.close( );
			sock.close();
			IsConn = false;	
					
		}catch (Exception e) {
			logger.error("关闭连接发生异常");
			IsConn = false;
		}
	}

	/**
	 * 功    能：用于获取客户端连接是否有效
	 * 参    数：无
	 */
	protected boolean isConnected() 
	{
		// The pool's comparator orders queued connections by this flag, with connected ones first.
		return IsConn;		
	}

	/**
	 * 功    能：设置接收超时时间
	 * 参数：iVal [int] = 超时秒数
	 */
	public void setTimeOut(int iVal)  
	{
		// Converts seconds to milliseconds, so 10 becomes 10000; negative input falls back to
		// TIME_OUT, and 0 makes setSoTimeout wait without limit.
		if(iVal>=0)
			iTimeOut=iVal*1000;
		else
			iTimeOut=TIME_OUT;
	}


	/**
	 * 功    能：获取超时标志
	 * 参    数：无 
	 * 返 回 值：否超时标志, true 超时(连接超时),false 未超时
	 */
	protected boolean getTimeOutFlag()
	{
		return TimeOutFlag;
	}	

 
}
