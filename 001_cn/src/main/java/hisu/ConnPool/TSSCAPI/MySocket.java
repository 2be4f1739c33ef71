/*
 * Wraps one TCP connection to a server and exchanges request/reply frames whose first two bytes
 * are read as a big-endian length. connectHSM must succeed before either exchange method, because
 * it creates the socket and streams and sets IsConn. The text path sends a string split into two
 * ISO-8859-1 header bytes and a GBK body, and decodes the reply body with HisuDataCharacterSet's
 * charset. The byte path writes the caller's buffer unchanged and reads back exactly the body
 * length given in the header. Failures are logged and returned as false or null, not thrown.
 */
package hisu.ConnPool.TSSCAPI;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuStrFunGrp;


public class MySocket{

	/**
	 * Default of 20 seconds in milliseconds, used for both connect and read unless setTimeOut
	 * replaces it.
	 */
	private final int TIME_OUT = 20 * 1000;
	/**
	 * Initial receive buffer for the text path; recvFromHSM enlarges it when a frame needs more
	 * room.
	 */
	private final int MAX_BUF_LENGTH = 8193;
	
	public int serial;
	private Socket sock = null;
	private InputStream is = null;
	private OutputStream os = null;
	private boolean IsConn = false;
	private int iTimeOut = 0;
	/**
	 * Set only when connecting throws InterruptedIOException, which includes a connect timeout;
	 * nothing here clears it again.
	 */
	private boolean TimeOutFlag = false;
	private Log logger = LogFactory.getLog(MySocket.class);

	public MySocket(int iserial)
	{
		this.serial = iserial;
		this.iTimeOut = TIME_OUT;
		this.TimeOutFlag = false;
	}

	public MySocket()
	{
		this.iTimeOut = TIME_OUT;
		this.TimeOutFlag = false;
	}

	protected boolean connectHSM(String ip, int port)	
	{
		try {  
			this.sock = new Socket();
			// Linger on with a timeout of 0 makes close() reset the connection and drop unsent
			// data instead of a graceful shutdown.
			this.sock.setSoLinger(true, 0);
			// A timeout of 0, set through setTimeOut(0), means the connect waits indefinitely.
			this.sock.connect(new InetSocketAddress(ip,port),this.iTimeOut); 
			is = sock.getInputStream();
			os = sock.getOutputStream();
            this.IsConn = true;
        } catch (InterruptedIOException iioe) {
            logger.error("创建连接到服务器["+ip+"]["+port+"]IO异常["+iioe.getMessage()+"]");
            this.TimeOutFlag = true;
            this.IsConn = false;
        } catch (Exception e) {
            this.IsConn = false;
            logger.error("创建连接到服务器["+ip+"]["+port+"]异常["+e.getMessage()+"]");
        }
        return this.IsConn;
	}

	/**
	 * Without a prior successful connectHSM the streams are null, and the resulting exception
	 * makes this return null. The read timeout is applied just before receiving, so each reply
	 * waits at most iTimeOut ms.
	 */
	protected String exchangeData(String in){
		String outstr=null;
		try {
			if(!this.sendToHSM(in))
			{
				return null;
			}

			this.sock.setSoTimeout(this.iTimeOut);
			outstr = this.recvFromHSM();
		} catch (Exception e)
		{
			return null;
        }
		return outstr;
	}
	
	protected byte[] exchangeDataBytes(byte[] in){
		byte[] outstr=null;
		try {
			if(!this.sendToHSMBytes(in))
			{
				return null;
			}

			this.sock.setSoTimeout(this.iTimeOut);
			outstr = this.recvFromHSMBytes();
		} catch (Exception e)
		{
			return null;
        }
		return outstr;
	}

	/**
	 * The string needs at least two characters, otherwise the copy or substring throws. The first
	 * two characters go out as single ISO-8859-1 bytes, for example chars 0 and 5 become 0x00
	 * 0x05. The rest is encoded as GBK, so the body can take more bytes than it has characters.
	 */
	private boolean sendToHSM(String str) throws IOException
	{
		byte[] lenbuf = new byte[2];
	    System.arraycopy(str.getBytes("ISO-8859-1"),0,lenbuf,0,2);

		try {
			
			this.os.write(str.substring(0,2).getBytes("ISO-8859-1"));
			this.os.write(str.substring(2).getBytes("GBK"));
			this.os.flush();
			return true;
		}catch(IOException e)
		{
			logger.error("发送数据到服务器异常，异常描述  = ["+e.getMessage()+"]");
			return false;
	    }
	}
	
	/**
	 * Writes the buffer as is; any length header must already be inside it.
	 */
	private boolean sendToHSMBytes(byte[] str) throws IOException
	{

		try {
			this.os.write(str);
			this.os.flush();
			return true;
		}catch(IOException e)
		{
			logger.error("发送数据到服务器异常，异常描述  = ["+e.getMessage()+"]");
			return false;
	    }
	}
	/**
	 * The first read takes up to 8193 bytes. Reading continues while fewer than 2 bytes, or fewer
	 * than the header length plus 2, have arrived. For example, header 0x01 0x00 means 256 + 2 =
	 * 258 bytes, so if 100 arrive first, the next read asks for 158.
	 */
	private String recvFromHSM()
	{
		String out = null;
		byte[] out1 = null;
		byte[] out2 = null;
		int iRcvLen = 0;
		try {
			out1 = new byte[MAX_BUF_LENGTH];
			iRcvLen = this.is.read(out1);
			while (iRcvLen > 0 && (iRcvLen < 2 || iRcvLen < this.byteToInt(out1) + 2)) {
				// Until the header is complete the target is just 2 bytes.
				int iTotal = iRcvLen < 2 ? 2 : this.byteToInt(out1) + 2;
				if (out1.length < iTotal)
					out1 = Arrays.copyOf(out1, iTotal);
				int n = this.is.read(out1, iRcvLen, iTotal - iRcvLen);
				// End of stream, or a read that returns nothing, stops the loop with whatever has
				// arrived.
				if (n <= 0)
					break;
				iRcvLen += n;
			}
			// With fewer than 2 bytes received, the size is negative; the
			// NegativeArraySizeException falls to the generic catch and the method returns null.
			out2 = new byte[iRcvLen-2];
		    if(iRcvLen > 0){
		    	System.arraycopy(out1, 2, out2, 0, iRcvLen-2);
		    	out = new String(out2,HisuDataCharacterSet.getCharSetName());
		    	logger.info("接收到的数据(bcd) = ["+out+"]");  
		    	logger.info("接收到的数据(asc) = ["+HisuStrFunGrp.bcdhex_to_aschex(out2)+"]");
		    }else {
		    	out = null;
		    	out1 = null;
		    	out2 = null;
		    }
		    return out;
		} catch(SocketTimeoutException e)
		{
            try {
				logger.error("接收数据超时["+e.getMessage()+"]超时时间["+this.sock.getSoTimeout()/1000+"]秒!!");
			} catch (Exception e1) {
				
			}
            return null;
		} catch (Exception e)
		{
			logger.error("接收数据异常 = ["+e.getMessage()+"]");
            return null;
        }
	}
	
	/**
	 * Reads a 2-byte big-endian length, then loops until exactly that many body bytes have
	 * arrived. For example, header 0x00 0x10 requires 16 bytes. A short body, a bad header, a
	 * timeout or any other exception all return null.
	 */
	private byte[] recvFromHSMBytes()
	{
		byte[] out = null;
		byte[] lenbuf = new byte[2];
		int iRcvLen = 0;
		int iDataLen = 0;
		try {
			iRcvLen = this.is.read(lenbuf);
			// A header split after its first byte is completed; any other short read returns null.
			if (iRcvLen == 1 && this.is.read(lenbuf, 1, 1) == 1)
				iRcvLen = 2;
			if (iRcvLen != 2) {
				logger.error("RecvFromHSM recv length error:: iRcvLen = ["
						+ iRcvLen + "]");
				return null;
			}
			iDataLen = this.byteToInt(lenbuf);
			logger.info("待接收的数据长度 = ["+iDataLen+"]["+HisuStrFunGrp.bcdhex_to_aschex(lenbuf)+"]");
			out = new byte[iDataLen];
			int nIdx = 0;
			for (nIdx = 0; nIdx < iDataLen;) {
				iRcvLen = this.is.read(out, nIdx, iDataLen - nIdx);
				if (iRcvLen <= 0)
					break;
				nIdx += iRcvLen;
			}

			if (nIdx != iDataLen) {
				logger.error("RecvFromHSM recv length error:: read length:"
						+ nIdx + "!=" + "excepted length::" + iDataLen);
				return null;
			}
			
			// A zero-length body also ends up as null, the same as a failure.
			if(nIdx > 0){	
		    	logger.info("接收到的数据(bcd) = ["+new String(out,HisuDataCharacterSet.getCharSetName())+"]");  
		    	logger.info("接收到的数据(asc) = ["+HisuStrFunGrp.bcdhex_to_aschex(out)+"]");
				return out;
		    }else {
		    	out = null;
		    }

		} catch (SocketTimeoutException e) {
			try {
				logger.error("等待接收服务器响应超时，超时时间 = [" + sock.getSoTimeout()
						+ "]，异常描述  = [" + e.getMessage() + "]");
			} catch (Exception e1) {

			}
			return null;
		} catch (Exception e) {
			logger.error("接收服务器响应异常，异常描述  = [" + e.getMessage() + "]");
			return null;
		}

		return out;
	}

	/**
	 * Reads the first two bytes as an unsigned big-endian value from 0 to 65535; for example, 0x01
	 * 0x2C gives 1*256 + 44 = 300. The array must have at least 2 elements.
	 */
	public int byteToInt(byte[] b) 
	{
	     int s = 0;
	     int s0 = b[0] & 0xff;
	     int s1 = b[1] & 0xff;
	     s = s0*256+s1;
	     
	    
	     return s; 
	}
	
	/**
	 * Closes output, then input, then the socket. If any step throws, the later ones are skipped,
	 * but IsConn still ends false.
	 */
	protected void close() 
	{
		try {
			this.os.close();
			this.is.close();
			this.sock.close();
			this.IsConn = false;
		} catch (Exception e)
		{
		    logger.error("关闭连接发生异常");
		    this.IsConn = false;
		}
	}

	protected boolean isConnected()
	{
	   return this.IsConn;
	}

	/**
	 * Takes seconds and stores milliseconds; 0 is kept and means no limit, and a negative value
	 * restores the 20-second default.
	 */
	public void setTimeOut(int iVal){
		if(iVal>=0)
			this.iTimeOut = iVal*1000;
		else 
			this.iTimeOut = TIME_OUT;
	}

	protected boolean getTimeOutFlag()
    {
        return this.TimeOutFlag;
    }
}
