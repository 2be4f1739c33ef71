package hisu.SOMSAPI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import cn.landaria.connPool.commons.HisuStrFunGrp;

/************************************************************************************
* Title:
*        MySocket
* Desc:
*        provide communication with the HSM server
************************************************************************************/

public class MySocket
{
	/**
	 * In milliseconds. Used as both the connect timeout and the per-exchange read timeout unless
	 * setTimeOut changes iTimeOut.
	 */
	private final int TIME_OUT = 20000;	   		//连接上位机超时时间，单位毫秒
	public int	serial;					    	//连接HSM 的序号
	private Socket 	sock = null;
	private InputStream	 is = null;
	private OutputStream os = null;

	private int iTimeOut = 0;
	/**
	 * Set only by a connect that throws InterruptedIOException, which includes
	 * SocketTimeoutException. Nothing here clears it.
	 */
	private boolean TimeOutFlag = false;        //连接上位机超时标志,初始为false
	private boolean IsConn = false;
	private Log logger = LogFactory .getLog(MySocket.class);

	/**********************************************************************************
	* Name:
	*        MySocket()
	* Desc:
	*        constructor
	**********************************************************************************/
	 public MySocket( int iserial ) {
		iTimeOut = TIME_OUT;
		serial = iserial;
	}
	public MySocket() {
		iTimeOut = TIME_OUT;
	}

	/**********************************************************************************
	* Name:
	*        connectHSM
	*
	* Input:
	*    String ip  : dest server
	*    int port   : dest port
	*
	* Return:
	*    Boolean true  : connect success
	*            false : connect failed
	* Desc:
	*    connect to the server
	**********************************************************************************/
	protected boolean connectHSM( String ip, int port )
	{

 		try
		{			
			sock = new Socket();
			// Linger on with zero seconds makes close() drop unsent data and reset the connection
			// instead of shutting down normally.
			sock.setSoLinger(true, 0);
			// Uses iTimeOut as it stands now, so setTimeOut must run before connectHSM to affect
			// the connect.
			sock.connect( new InetSocketAddress( ip, port), iTimeOut );

			is = sock.getInputStream();
			os = sock.getOutputStream();			
			IsConn = true;
		}
		catch ( InterruptedIOException iioe )
		{
		    logger .error( "与服务器["+ip+"]["+port+"] 建立连接异常，InterruptedIOException 异常描述  = [" + iioe.getMessage() + "]");
			TimeOutFlag = true;
			IsConn = false;
		}
		catch ( Exception e )
		{
			IsConn = false;
		    logger .error( "与服务器["+ip+"]["+port+"] 建立连接异常，异常描述  = [" + e.getMessage() + "]");
		}
		return IsConn;
	}

	/**********************************************************************************
	* Name:
	*        ExchangeData
	*
	* Input:
	*    String in  : to send data
	*
	* Return:
	*    String outStr :the return data from HSM
	*
	* Desc:
	*    send a packet to server and receive the response
	**********************************************************************************/
	protected String ExchangeData( String in )
	{
 		// Returns null on a send failure, timeout, short or empty response, or any exception,
 		// including use before a successful connect.
 		String outstr = null;
		try
		{
			if ( !SendToHSM( in ) ) {
				return null;
			}
			sock.setSoTimeout(iTimeOut);
			outstr = RecvFromHSM();

			return outstr;
		}
		catch(Exception e) { return null; }
	}

	/**********************************************************************************
	* Name:
	*        SendToHSM
	*
	* Input:
	*    String str : to send data
	*
	* Return:
	*    boolean result:
	*            true : send successful
	*            false: send failed
	*
	* Desc:
	*    send a packet to server
	**********************************************************************************/
	private boolean SendToHSM( String str )
			throws IOException
	{
		// The first two characters are the binary length prefix, and ISO-8859-1 turns each into
		// one byte. The rest is sent as GBK, so the logged length counts characters, not bytes
		// sent.
		byte[] lenbuf = new byte[2];
		System.arraycopy(str.getBytes("ISO-8859-1"), 0, lenbuf, 0, 2);
		logger .info("SEND::["+HisuStrFunGrp.bcdhex_to_aschex(lenbuf)+"][length "+(str.length()-2)+"]");
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bos.write(str.substring(0, 2).getBytes("ISO-8859-1"));
			bos.write(str.substring(2).getBytes("GBK"));
			byte[] data = bos.toByteArray();
			os.write( data );
			os.flush();
		}
		catch ( IOException e )
		{
			logger .error("发送数据到服务器异常，异常描述  = [" + e.getMessage() + "]");
			return false;
		}
		return true;
	}//end SendtoHSM

	/**********************************************************************************
	* Name:
	*        RecvFromHSM
	*
	* Return:
	*    String outStr : the return data form hsm or null if time out
	*
	* Desc:
	*    get data from server
	**********************************************************************************/

	private String RecvFromHSM()
	{
		String out  = null;
		byte[] out2 = null;
		byte[] lenbuf = new byte[2];
		int iRcvLen = 0;
		int iDataLen = 0;

		try
		{
			iRcvLen = is.read(lenbuf);
			// A header split after its first byte is completed; any other short read returns null.
			if (iRcvLen == 1 && is.read(lenbuf, 1, 1) == 1)
				iRcvLen = 2;
			if (iRcvLen != 2)
			{
				logger .error("RecvFromHSM recv length error:: iRcvLen = ["+iRcvLen+"]");
				return null;
			}
			// Big-endian unsigned 16-bit length: bytes 0x01 0x2C give 300, and the maximum is
			// 65535.
			iDataLen = byteToInt(lenbuf);
			logger .info("RECV LENGTH::["+iDataLen+"]["+HisuStrFunGrp.bcdhex_to_aschex(lenbuf)+"]");
			out2 = new byte[iDataLen];
			int nIdx = 0;
			// read may return fewer bytes than asked, so loop until full. End of stream stops
			// early and fails the check below.
			while ( nIdx < iDataLen )
			{
				iRcvLen = is.read(out2, nIdx, (iDataLen-nIdx));
				if ( iRcvLen <= 0 ) {
					break;
				}
				else {
					nIdx += iRcvLen;
				}
			}
			if (nIdx != iDataLen)
			{
				logger .error("RecvFromHSM recv length error:: read length:"+nIdx+"!=" + "excepted length::"+iDataLen);
				return null;
			}
			else if ( nIdx > 0 )
			{
				// ISO-8859-1 maps each byte to one char, so binary data survives and out.length()
				// equals iDataLen.
				out = new String(out2, "ISO-8859-1");
				logger .info("RECV DATA::[length "+out.length()+"]");
				return out;
			}
			else
			{
				// A zero-length response is returned as null, like an error.
				out = null;
				out2 = null;
				return out;
			}
		}
		catch ( SocketTimeoutException e )
		{
			// getSoTimeout can itself throw, so the log call is guarded.
			try 
			{
				logger .error( "等待接收服务器响应超时，超时时间 = ["+sock.getSoTimeout()+"]，异常描述  = [" + e.getMessage() + "]");
			}
			catch (Exception e1) { }
			return null;
		}
		catch(Exception e)
		{
			logger .error( "接收服务器响应异常，异常描述  = [" + e.getMessage() + "]");
			return null;
		}
	}

	/**********************************************************************************
	* Name:
	*        Close
	*
	* Desc:
	*    close the socket
	**********************************************************************************/
	protected void Close()
	{
		// Clearing IsConn first makes repeated calls no-ops. Each close has its own try, so one
		// failure doesn't skip the rest.
		if (!IsConn)
			return;
	 	IsConn = false;

		try
		{
			os.close();
		}
		catch ( IOException e )
		{
			logger .error("关闭socket异常，异常描述  = [" + e.getMessage() + "]");
			e.printStackTrace();
		}
		try
		{
			is.close();
		}
		catch ( IOException e )
		{
			logger .error("关闭socket异常，异常描述  = [" + e.getMessage() + "]");
			e.printStackTrace();
		}
		try
		{
			sock.close();
		}
		catch ( IOException e )
		{
			logger .error("关闭socket异常，异常描述  = [" + e.getMessage() + "]");
			e.printStackTrace();
		}
	}

	protected boolean	IsConnected()
	{
		return IsConn;
	}

	// iVal is in seconds; if iVal < 0 set to default 20 secends
	public void setTimeOut( int iVal )
	{
		// Converts seconds to milliseconds. 0 means wait forever for both connect and read, and
		// values above 2147483 overflow int.
		if ( iVal >= 0 )
			iTimeOut = (int) (iVal*1000) ;
		else
			iTimeOut = TIME_OUT;
	}

	protected boolean getTimeOutFlag()
	{
		return TimeOutFlag;
	}

	/**
	* Function:
	*    int byteToInt(byte[] b)
	* Input:
	*    byte[] b : input bytes data
	* Return:
	*    int s    : return int data
	* Desc:
	*    transform bytes to int data
	**/
	public int byteToInt(byte[] b)
	{
		int s = 0;
		// Masking with 0xff reads each byte as unsigned 0..255.
		int s0 = b[0] & 0xff;
		int s1 = b[1] & 0xff;
		s = s0 * 256 + s1;
		return s;
	}
}
