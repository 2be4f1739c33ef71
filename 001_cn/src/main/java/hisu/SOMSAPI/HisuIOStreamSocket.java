/*
 * A blocking TCP client that sends requests framed with a two-byte big-endian length and reads
 * replies framed the same way. sckConnect must succeed before exchange or the send and receive
 * methods are used, because they all rely on the streams it opens; sckClose releases them.
 * exchange sends a request, reapplies the read timeout and reads one framed reply, then decodes it
 * with the charset from HisuDataCharacterSet. Outgoing text passes through
 * HisuStrFunGrp.aschex_to_bcdhex, and the length header counts the bytes that come out of it. Most
 * failures are logged and returned as false or null rather than thrown.
 */
package hisu.SOMSAPI;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuStrFunGrp;

/**
 * 客户Stream Socket类
 * 
 * 
 */

public class HisuIOStreamSocket {

	private Socket sckHdl;
	private InputStream in ;
	private OutputStream out ;
	/**
	 * Set only when connect throws InterruptedIOException; read timeouts in the receive path leave
	 * it unchanged.
	 */
	private boolean isSckTimeout;
	private boolean isSckConnected;	
	/**
	 * Read timeout in milliseconds that exchange applies before each receive; set by sckConnect
	 * and setSckTimeout.
	 */
	int sckTimeOut;
	boolean isOK;
	private Log logger = LogFactory.getLog("HisuIOStreamSocket.java");
	/**
	 * 客户Stream Socket连接服务器
	 * 
	 * @param ip =>		服务器
	 * @param port =>	服务Port
	 * @param timeout =>超时时间
	 * @return isSckConnected =>连接成功返回TRUE，反之返回FALSE
	 * @throws Exception
	 */
	public boolean sckConnect( String ip, int port, int timeout ) throws Exception {

		try 
		{

					sckHdl = new Socket();
					// Linger of 2 seconds, so close waits up to that long for unsent data to go
					// out.
					sckHdl.setSoLinger( true, 2 );
					// The same millisecond value bounds the connect here and every later read
					// through setSoTimeout.
					sckHdl.connect( new InetSocketAddress( ip, port ) , timeout );
					in = sckHdl.getInputStream();
		        	out = sckHdl.getOutputStream();
		        	sckHdl.setSoTimeout( timeout );
		        	isSckConnected = true;

		        	sckTimeOut = timeout  ;
		        	isOK = true;		        	
		        	
		      }
		        	      
			catch (InterruptedIOException ioe) 
			{

				// A connect timeout arrives as SocketTimeoutException, a subclass of
				// InterruptedIOException, so it is caught here and recorded in isSckTimeout.
				logger.error("连接服务器[" + ip + "][" + port + "]超时！！错误信息 = [" + ioe.getMessage() + "]!!" );
				isSckTimeout = true;
				isSckConnected = false;
				isOK = false;
			}
			
			catch (Exception e) 
			{

				e.printStackTrace();
				isSckConnected = false;
				isOK = false;
				logger.error("连接服务器["+ ip +"][" + port +"]异常！！异常信息 = "+"["+e.getMessage()+"]"+"!!" );
			} 

			if ( isSckConnected ) {
				logger.info("连接服务器["+ ip +"][" + port + "]成功！！");
			}
			return isSckConnected;
	}

	/**
	 * 构造Stream Socket对象
	 */
	public HisuIOStreamSocket() {

		sckHdl = null;
		in = null;
		out = null;
		isSckConnected = false;
    	//初始化超时判断布尔变量
		isSckTimeout = false;
    	//初始化连接超时时间
		sckTimeOut = 0;


	}


	/**
	 * 往Server发送请求，接收返回数据并返回
	 * 
	 * @param inStr => 请求
	 * @return => 返回
	 * @throws Exception
	 */

	public String exchange( String inStr ) throws Exception {

		String hisuOutStr = null;

		try {

		// A failed send returns null without reading, so the caller sees the same result as a
		// failed receive.
		if( !sendStringToSvr( inStr ) ) {
    			return null;
    		}
    		//设置读取timeout
        	sckHdl.setSoTimeout( sckTimeOut );
        	//接收返回
        	hisuOutStr = recvStringFromSvrUntilLen();

        } catch ( Exception e ) {

        	logger.error("数据交换异常！！异常信息 = [" + e.getMessage() + "]", e);
        	//异常返回Null
        	return null;

        }
        return hisuOutStr;
		
	}


	/**
	 * 发送字符串给server
	 */
	public boolean sendStringToSvr( String hisuStr ) throws IOException {
		byte[] hisuBytes = null;

	  	hisuBytes = hisuStr.getBytes();

	  	return sendByteToSvr( hisuBytes );
	}


	/**
	 * 发送字节数组给server
	 */
	public boolean sendByteToSvr( byte[] hisuBytes ) throws IOException {
		int len = 0;
		try 
		{	
			// len counts the converted bytes that the body write sends, and the header puts its
			// high byte first: 300 bytes give header bytes 1 and 44. Two bytes can express at most
			// 65535.
			len = HisuStrFunGrp.aschex_to_bcdhex( new String( hisuBytes ) ).length;  		
			byte[] head = new byte[2];
			Integer h1 = new Integer(len / 256);
			Integer h2 = new Integer(len % 256);
			head[0] = h1.byteValue();
			head[1] = h2.byteValue();
			logger.info("发送的数据长度(10进制)  = [" + len + "]");
			logger.info("发送的数据长度(16进制)  = [" + HisuStrFunGrp.bcdhex_to_aschex( head ) + "]");
	    	out.write( head );
	    	logger.info("发送的数据 = [" + hisuBytes.length +"][" + new String ( hisuBytes ,HisuDataCharacterSet.getCharSetName() ) + "]"  );
	      	// Header and body go out as separate writes and are then flushed together.
	      	out.write(HisuStrFunGrp.aschex_to_bcdhex( new String ( hisuBytes ) ));
	    	out.flush();
	    	return true;

		} 
		
		catch (IOException e) 
		{			
			logger.error("发送数据异常！！异常信息 = [" + e.getMessage() + "]");
			return false;
		}
		
	}


	/**
	 * 从服务端接收字节串
	 * 第一次接收数据长度(2bytes)
	 * 第二次接收配定长度的数据
	 */
	public byte[] recvByteFromSvrIn2BytesLen() {
		byte hisuOutByte1[] = null;
		byte hisuOutByte2[] = null;

		//报文长度
		int hisuHeadLen = 0;
		int hisuLen = 0;

		//数据长度
		int hisuRcvLen = 0;
		int hisuLeftSize = 0;
		int hisuReadLen = 0;

		//读取HEAD 开始

		try 
		{
			
				hisuOutByte1 = new byte[2];
				// A short first read is completed by reading the second byte. Fewer than 2 header
				// bytes in all count as failure and null is returned.
				hisuHeadLen = in.read ( hisuOutByte1,0,2 );
				while ( hisuHeadLen == 1 )
				{
					hisuLen = in.read ( hisuOutByte1,1,1 );
					if ( hisuLen < 0 )
						break;
					hisuHeadLen += hisuLen;
				}

				//通过前2个字节获取报文数据长度
		       	if ( hisuHeadLen == 2) 
		       	{
		       		// The masks stop negative byte values from sign-extending; header bytes 0x01
		       		// and 0x2C give 300.
		       		hisuRcvLen = ( hisuOutByte1[ 0 ] << 8 ) & 0xFF00;
		       		hisuRcvLen += ( hisuOutByte1[ 1 ] ) & 0x00FF;
		       		logger.info("待接收的报文正文数据长度 = [" + hisuRcvLen + "]");
		    		//读取HEAD 结束

		       		//读取Body 开始
				    //把BODY读完
				    hisuLeftSize = hisuRcvLen;
				    // A zero-length header gives an empty array: reading zero bytes returns 0, the
				    // loop breaks, and the completeness check passes.
				    hisuOutByte2 = new byte[ hisuRcvLen ];
				    int hisuLenSize = hisuRcvLen;
				    // hisuLenSize starts at the full length and then shrinks to the remaining
				    // count, so each read fits the array; with 300 expected and 120 read, the next
				    // read asks for at most 180 bytes at offset 120.
				    do {

				    	// When the stream ends early the loop stops, and null is returned
				    	// instead of the partly filled array.
				    	if ( (hisuLen = in.read ( hisuOutByte2, hisuReadLen, hisuLenSize ) ) > 0 ) 
				    	{
							hisuReadLen += hisuLen;
							if ( hisuReadLen >= hisuRcvLen ) 
							{
							   hisuLeftSize = 0;
							   logger.debug("接收到报文正文数据  = [" + new String ( hisuOutByte2 ) + "]");
							   break;
							} 
							else 
							{
							  hisuLeftSize -= hisuLen;
							  if ( hisuLeftSize <= hisuLenSize ) 
							  {
							     hisuLenSize = hisuLeftSize;
								 continue;
							  }
							  continue;
							} 
				    	} 
					    else 
					    {
							break;
						} 
				    } while ( hisuLeftSize > 0 );
				    if ( hisuReadLen < hisuRcvLen )
				    {
				    	logger.error("接收报文正文数据不完整！！已接收 = [" + hisuReadLen + "]");
				    	return null;
				    }
				    return hisuOutByte2;
	    
		       	} 
		       	else 
		       	{
		       		hisuOutByte1 = null;
		       		hisuOutByte2 = null;
		       		logger.error("接收报文数据长度出错！!");
		       		return null;
		    	} 
	       	
		 	} 
		
			catch ( SocketTimeoutException e ) 
			{
				logger.error("接收数据超时！！ 错误信息 ＝ [" + e.getMessage() + "]" );
				return null;	
		    } 
			
			catch (Exception e) 
			{			     
				logger.error("接收数据异常！！异常信息 ＝ [" + e.getMessage() + "]");
				return null; 
		    } 
   
	}



	/**
	 * 接收字符串，返回接收的String,如果超时或者异常，则返回null
	 * 
	 */

	public String recvStringFromSvrUntilLen() {

		String hisuOut = null;
		byte[] hisuOutByte = null;
		
		// Any receive failure comes back as null here, before any decoding is tried.
		hisuOutByte = recvByteFromSvrIn2BytesLen();  		
		if ( hisuOutByte == null )
			return null;

		try  
		{
			// Replies are decoded with the charset named by HisuDataCharacterSet, while
			// sendStringToSvr encodes with the platform default through getBytes().
			hisuOut = new String( hisuOutByte , HisuDataCharacterSet.getCharSetName() );

		} 
		
		catch ( Exception e ) 
		{
	     	logger.error("从服务器接收数据互出现异常！！异常信息 = [" + e.getMessage() + "]");
	     	return null;
		}

		return hisuOut;
	}


	/**
	 * 断开Socket连接。
	 */

	public void sckClose() {

		try {
			
			// Before any successful connect, out is null; the resulting exception is caught and
			// both flags are still cleared.
			out.close();
			in.close();
			sckHdl.close();
			
			isSckConnected = false;
			isOK = false;
		}

			catch ( Exception e ) 
			{
	    		logger.error("关闭socket连接异常！！异常信息 = [" + e.getMessage() + "]"  );

	    		isSckConnected = false;
	    		isOK = false;
			}

	}


	/**
	 * 当前是否isConnected状态。
	 */

	public boolean isSckConnected() {

		return isSckConnected;
	}


	/**
	 * 设置连接超时时间
	 * 
	 * @param timeout => 设置的超时时长
	 */

	protected void setSckTimeout(int timeout ) {

		// A negative value falls back to 15; zero is kept, and Socket.setSoTimeout treats zero as
		// no time limit.
		if( timeout >= 0 ) {	
			sckTimeOut = timeout;
		} else {	
			sckTimeOut = 15;
		}
		
	}


	/**
	 * 该连接是否为超时
	 * 
	 * @return isSckTimeout => TRUE;FALSE
	 */

	protected boolean getSckTimeOutFlag (){

		// Reports connect timeouts only.
		return isSckTimeout;
	}

}
