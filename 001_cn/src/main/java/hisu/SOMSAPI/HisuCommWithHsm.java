/*
 * Holds the address, port, message length and timeout of an HSM, and for each request builds a new
 * MyTcpIPServer from them to carry out the exchange. HisuCommWithHsmIn2BytesLen wraps commWithHsm
 * and, when the return code is non-negative, replaces that code with the length of the returned
 * string.
 */
package hisu.SOMSAPI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * 该类用于封装与HSM的通讯
 * <p>
 * <b>使用方法:</b> <br>
 * <p>
 * 构造函数入参即Hsm的IP地址，端口，报文总长度，通讯超时时间
 * 
 */

public class HisuCommWithHsm {

	private static Log logger = LogFactory.getLog(HisuCommWithHsm.class);

	private String HsmHost = "";
	private int HsmPort = 0;
	private int HsmMessaLen = 0;
	private int HsmTimeOut = 10;
	private MySocket mysock = null;

	/*
	 * 构造函数，设置对应的 hsm ip，port，报文长度，超时时间
	 */
	public HisuCommWithHsm( String ip, int port, int hsmMsgLen, int timeout ) {
		HsmHost = ip;
		HsmPort = port;
		HsmMessaLen = hsmMsgLen;
		HsmTimeOut = timeout;
		mysock = new MySocket();
	}

	/**
	 * cmdBuff must be at least 12 characters long, because its first 12 are passed on as retComm
	 * and substring throws otherwise.
	 */
	public MyTcpIPResult commWithHsm(int cmdLen, String cmdBuff)
			throws Exception {
		// 取报文头
		String retComm = cmdBuff.substring(0, 12);

		MyTcpIPServer comm = new MyTcpIPServer(HsmHost, HsmPort, HsmMessaLen,
				HsmTimeOut);

		MyTcpIPResult result = comm.commWithHsm( null, cmdLen, cmdBuff, retComm );

		logger.debug("commWithHsm::[" + result.GetRetCode() + "]" + "[" + result.GetRetStr() + "]");
		return result;
	}

	public MyTcpIPResult HisuCommWithHsmIn2BytesLen(String reqStr)
			throws Exception {
		// 先调用，真发送，接收
		MyTcpIPResult result = commWithHsm(reqStr.length(), reqStr);

		// 再对数据进行处理，重新赋值
		if (result != null) {
			// 如果结果不为空，并且结果不小于0，重新设置长度
			if (result.GetRetCode() >= 0) {
				// For example, a 40-character reply turns the return code into 40.
				result.SetRetCode(result.GetRetStr().length());
			}

		}

		logger.debug("HisuCommWithHsmIn2BytesLen::" + "[" + result.GetRetCode() + "]" + "[" + result.GetRetStr() + "]");
		return result;
	}

}
