/*
 * Abstract base that holds HSM connection settings and gives subclasses a byte-array join helper.
 * Each constructor records one configuration source and sets loadConfigType to match: 1 for a
 * ResourceBundle, 2 for a single IP and port, and 3 for parallel IP, port and message-length
 * arrays. The no-argument and confFile constructors leave it at 0, the int default. Fields the
 * chosen constructor does not set stay null or zero.
 */
package cn.landaria.connPool.api.hsm;

import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class HsmCmdBase {
	protected int serverPort;
	protected int timeOut;
	protected int msgHeadLen;
	protected int connNum;
	protected int connType;
	protected int loadConfigType;
	protected int hsmMsgLen;
	protected String serverIP;
	protected String confFile;
	protected String appID;
	protected String[] ipArray;
	protected int[] portArray;
	protected int[] hsmMsgLenArray;
	protected ResourceBundle resourceBundle;
	protected static Log logger = LogFactory.getLog(HsmCmdBase.class);
	/**
	 * Static, so every instance of every subclass shares this one lock object.
	 */
	protected static Object lock = new Object();

	public HsmCmdBase() {
	}

	public HsmCmdBase(String confFile, String appID) {
		this.confFile = confFile;
		this.appID = appID;
	}
	
	public HsmCmdBase(ResourceBundle resourceBundle, String appID) {
		this.resourceBundle = resourceBundle;
		this.appID = appID;
		loadConfigType = 1;
	}

	public HsmCmdBase(String ip, int port, int connTimeOut, int hsmMsgLen,
			int connNum, int connType, String appID) {
		this.serverIP = ip;
		this.serverPort = port;
		// A negative timeout becomes 10, while zero is kept as given.
		if (connTimeOut < 0) {
			this.timeOut = 10;
		} else {
			this.timeOut = connTimeOut;
		}
		this.hsmMsgLen = hsmMsgLen;
		this.connNum = connNum;
		this.connType = connType;
		this.appID = appID;
		loadConfigType = 2;
	}

	public HsmCmdBase(String[] ip, int[] port, int connTimeOut,
			int[] hsmMsgLen, int connNum, int connType, String appID) {
		this.ipArray = ip;
		this.portArray = port;
		if (connTimeOut < 0) {
			this.timeOut = 10;
		} else {
			this.timeOut = connTimeOut;
		}
		this.hsmMsgLenArray = hsmMsgLen;
		this.connNum = connNum;
		this.connType = connType;
		this.appID = appID;
		loadConfigType = 3;
	}

	/**
	 * Returns a new array with srcArr followed by posArr, so lengths 3 and 2 give 5. A null input
	 * fails on length.
	 */
	protected byte[] spliceArray(byte[] srcArr, byte[] posArr) {
		byte[] retArr = new byte[srcArr.length + posArr.length];
		System.arraycopy(srcArr, 0, retArr, 0, srcArr.length);
		System.arraycopy(posArr, 0, retArr, srcArr.length, posArr.length);
		return retArr;
	}
}
