/*
 * Holds one shared client for sending command messages to encryption devices. Settings come from a
 * properties file, explicit arguments or a default path, and are handed to
 * MyCommWithTcpSvr.getInstance, which returns the comm object that every send goes through. The
 * getInstance methods keep the first object built without error in a static field and return it on
 * later calls whatever their arguments. Each send copies the static connection type and the
 * request's first 12 characters onto comm. The result methods then check the echoed code, parse
 * the eight-digit error field and wrap the outcome in MyTcpIPResult.
 */
package hisu.ConnPool.TSSCAPI;

import java.io.File;
import java.text.DecimalFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import cn.landaria.connPool.commons.GetConf;

public class HisuCommWithHsm {

	private static HisuCommWithHsm _instance = null;

	private static Log logger = LogFactory.getLog(HisuCommWithHsm.class); // 获取log对象
	private String fn;

	private String hsmHost = ""; // 加密机IP地址
	private int hsmPort = 0; // 加密机端口
	private int hsmMessaLen = 0; // 加密机报文长度 =0 以回车符为结束符，>0，固定长度
	private int hsmTimeOut = 10; // 加密机连接超时时间 单位:秒
	private int hsmConnNum = 10; // 加密机连接池连接数
	/**
	 * Static, so setConnType on any instance changes the type that every instance copies onto comm
	 * before sending.
	 */
	private static int connType = 0; // 加密机 socket连接 类型 0: 短连接 1:长连接
	/**
	 * Ten slots, matching the ten numbered keys (suffixes 00 to 09) read by loadConfig.
	 */
	private String[] hsmHostGrp = new String[10]; // 加密机IP地址
	private int[] hsmPortGrp = new int[10]; // 加密机端口
	private int[] hsmMessaLenGrp = new int[10]; // 加密机报文长度 =0 以回车符为结束符，>0，固定长度
	/**
	 * Number of filled slots in the three arrays; zero makes the constructor fall back to the
	 * single hsmip/hsmport settings.
	 */
	private int numOfHsm = 0; // 配置加密机数量

	private MyCommWithTcpSvr comm = null; // 连接加密机的对象
	private static Object lock = new Object();

	public int getConnType() {
		return connType;
	}

	public void setConnType(int connType) {
		HisuCommWithHsm.connType = connType;
	}

	private static final String CONFIG_PATH = "config/log4j.properties"; // 默认
																			// log4j.properties
																			// 配置文件全路径
	private String logpath = CONFIG_PATH;

	/**
	 * Null or blank input falls back to the default path; anything else is stored trimmed.
	 */
	public void setLogPath(String sVal) {
		if (sVal == null)
		{
			logpath = CONFIG_PATH;
		}
		else if (sVal.trim().length() == 0)
		{
			logpath = CONFIG_PATH;
		}
		else
		{
			logpath = sVal.trim();
		}
	}

	public String getLogPath() {
		return logpath.trim();
	}

	/**
	 * Business data from the most recent successful exchange; each success overwrites it and
	 * failures leave it unchanged.
	 */
	public String outputString = null;

	private static boolean loadFlag = false;

	/**
	 * 无参数创建函数
	 */
	private HisuCommWithHsm() throws Exception {
		// Delegates to the file constructor with the default configuration path.
		this("config/emconfig.properties");
		_instance = this;

	}

	/**
	 * 使用指定的地址、端口等参数创建连接加密机类
	 */
	private HisuCommWithHsm(String ip, int port, int connTimeOut, int hsmMsgLen, int connNum) {
		this.hsmTimeOut = connTimeOut;
		this.hsmHost = ip;
		this.hsmPort = port;
		this.hsmMessaLen = hsmMsgLen;
		this.hsmConnNum = connNum;

		// The static lock serialises MyCommWithTcpSvr.getInstance calls made from all three
		// constructors.
		synchronized (lock) {
			comm = MyCommWithTcpSvr.getInstance(hsmHost, hsmPort, hsmMessaLen, hsmTimeOut, hsmConnNum);
		}

		_instance = this;
	}

	public HisuCommWithHsm(String fn) throws Exception {
		this.fn = fn;
		loadConfig();

		synchronized (lock) {
			// With no numbered entries a single host is used; otherwise only the group is passed,
			// and the plain hsmip value does not reach comm.
			if (numOfHsm <= 0) {
				comm = MyCommWithTcpSvr.getInstance(hsmHost, hsmPort, hsmMessaLen, hsmTimeOut, hsmConnNum);
			} else {
				comm = MyCommWithTcpSvr.getInstance(hsmHostGrp, hsmPortGrp, hsmMessaLenGrp, numOfHsm, hsmTimeOut,
						hsmConnNum);
			}
		}

		_instance = this;
	}

	/**
	 * 读配置文件
	 * 
	 * @throws Exception
	 */
	private void loadConfig() throws Exception {
		// loadFlag is static, so once a load has completed, later calls return here and the fields
		// keep their initial values.
		if (loadFlag)
			return;

		File f = new File(fn);

		if (!f.exists()) {
			throw new Exception("加密机配置文件不存在！" + "fn:" + fn);
		}

		GetConf gc = new GetConf(fn);
		// A bad hsmport or hsmmesslen here is logged and propagates to the caller, as do parse
		// errors in later keys.
		try {
			hsmHost = gc.getValue("hsmip");
			// A missing or empty hsmport becomes 8; a non-numeric value throws
			// NumberFormatException, which is logged and rethrown.
			if (gc.getValue("hsmport") == null || gc.getValue("hsmport").length() == 0)
				hsmPort = 8;
			else
				hsmPort = Integer.parseInt(gc.getValue("hsmport"));

			if (gc.getValue("hsmmesslen") == null || gc.getValue("hsmmesslen").length() == 0)
				hsmMessaLen = 0;
			else
				hsmMessaLen = Integer.parseInt(gc.getValue("hsmmesslen"));

		} catch (Exception E) {
			logger.error(E.getMessage());
			throw E;
		}
		String idxStr = null;
		this.numOfHsm = 0;
		// DecimalFormat pads the index, so i = 3 reads hsmip03. Absent entries are skipped and
		// slots stay packed: if only hsmip02 and hsmip07 are set, they fill slots 0 and 1,
		// numOfHsm ends at 2, and the log labels them server 3 and server 8.
		for (int i = 0; i < 10; i++) {
			DecimalFormat df = new DecimalFormat("00");
			idxStr = df.format(i);

			if (gc.getValue("hsmip" + idxStr) == null || gc.getValue("hsmip" + idxStr).length() == 0) {
				continue;
			}

			hsmHostGrp[numOfHsm] = gc.getValue("hsmip" + idxStr);

			if (gc.getValue("hsmport" + idxStr) == null || gc.getValue("hsmport" + idxStr).length() == 0)
				hsmPortGrp[numOfHsm] = 8;
			else
				hsmPortGrp[numOfHsm] = Integer.parseInt(gc.getValue("hsmport" + idxStr));

			if (gc.getValue("hsmmesslen" + idxStr) == null || gc.getValue("hsmmesslen" + idxStr).length() == 0)
				hsmMessaLenGrp[numOfHsm] = 0;
			else
				hsmMessaLenGrp[numOfHsm] = Integer.parseInt(gc.getValue("hsmmesslen" + idxStr));

			logger.info("服务器[" + (i + 1) + "]配置信息" + " [hsmip] = [" + hsmHostGrp[numOfHsm] + "]" + " [hsmport] = ["
					+ hsmPortGrp[numOfHsm] + "]" + " [hsmmesslen] = [" + hsmMessaLenGrp[numOfHsm] + "]");
			numOfHsm++;
		}
		logger.info("服务器数量" + " = [" + this.numOfHsm + "]");

		// When a file is read, an absent timeout gives 6 seconds, not the field's initial 10.
		if (gc.getValue("timeout") == null || gc.getValue("timeout").length() <= 0) {
			hsmTimeOut = 6;
		} else {
			hsmTimeOut = Integer.parseInt(gc.getValue("timeout"));
		}
		String connTypeTmp = gc.getValue("connType"); // 加密机 socket连接
													// 类型 0: 短连接 1:长连接
		if (connTypeTmp == null || connTypeTmp.equals("")) {
			setConnType(1);
		} else {
			setConnType(Integer.parseInt(connTypeTmp));
		}
		logger.info("服务器连接超时时间 [timeout] = [" + hsmTimeOut + "]秒");

		if (gc.getValue("connNum") == null || gc.getValue("connNum").length() <= 0) {
			hsmConnNum = 10;
		} else {
			hsmConnNum = Integer.parseInt(gc.getValue("connNum"));
		}
		logger.info("服务器连接池连接数 [connNum] = [" + hsmConnNum + "]");

		// Set only after every key has parsed, so a load that threw can be retried.
		loadFlag = true;

		gc.clear();
	}


	/**
	 * 使用系统配置文件创建加密机实例
	 * @return
	 */
	public static synchronized HisuCommWithHsm getInstance() {
		// If construction throws, the error is only logged, null is returned and the next call
		// tries again.
		if (_instance == null) {
			try {
				_instance = new HisuCommWithHsm();
			} catch (Exception ex) {
				logger.error("创建加密机实例异常！", ex);
			}
		}

		return _instance;
	}

	/**
	 * 使用指定配置文件创建加密机实例
	 * @param fileName 加密机配置文件路径
	 * @return
	 */
	public static synchronized HisuCommWithHsm getInstance(String fileName) {
		// fileName is used only when no instance exists yet; otherwise it is ignored.
		if (_instance == null) {
			try {
				_instance = new HisuCommWithHsm(fileName);
			} catch (Exception ex) {
				logger.error("创建加密机实例异常！", ex);
			}
		}

		return _instance;
	}

	/**
	 * 使用指定的地址、端口等参数创建加密机实例
	 * @return
	 */
	public static synchronized HisuCommWithHsm getInstance(String ip, int port, int timeOut, int hsmMsgLen, int connNum) {
		if (_instance == null) {
			try {
				_instance = new HisuCommWithHsm(ip, port, timeOut, hsmMsgLen, connNum);
			} catch (Exception ex) {
				logger.error("创建加密机实例异常！", ex);
			}
		}

		return _instance;
	}


	/**
	 * 将报文通过TCPIP方式发送给加密机 返回加密机的数据
	 * 
	 * @param cmdLen
	 *            加密机报文长度，规则同加密机的大端小端，保持网络通讯传输顺序 以整型传入
	 * @param cmdBuff
	 *            发送给加密机的报文字符串
	 * @return 返回加密机的结果
	 * @throws Exception
	 */
	public String commWithHsm(int cmdLen, String cmdBuff) throws Exception {
		// cmdBuff needs at least 12 characters or substring throws. Those 12 characters are passed
		// to comm as the code it expects back.
		String retComm = cmdBuff.substring(0, 12);
		comm.setConnType(getConnType());
		return comm.commWithHsm(cmdLen, cmdBuff, retComm);
	}

	/**
	 * 将报文通过TCPIP方式发送给加密机 返回加密机的数据
	 * 
	 * @param cmdLen
	 *            加密机报文长度，规则同加密机的大端小端，保持网络通讯传输顺序 以整型传入
	 * @param cmdBuff
	 *            发送给加密机的报文字节数组
	 * @return 返回加密机的结果
	 */
	public byte[] commWithHsmBytes(int cmdLen, byte[] cmdBuff) throws Exception {
		// Decodes with the platform default charset to take the 12-character code.
		String retComm = new String(cmdBuff).substring(0, 12);
		comm.setConnType(getConnType());
		return comm.commWithHsmBytes(cmdLen, cmdBuff, retComm);
	}

	/**
	 * 发送和接收报文 加密机ASCII格式下，前12个字节为交易码，后8个字节为错误码(这8个字节ASCII格式的，"00000000"
	 * 表示0)，后面才是业务数据
	 * 
	 * @param reqStr
	 *            发送给加密机的交易码字符串 12(交易码)+相应报文
	 * @return 返回加密机的结果 0(错误码)+业务数据
	 */
	public MyTcpIPResult commWithHsmIn2BytesLen(String reqStr) throws Exception {
		MyTcpIPResult result = new MyTcpIPResult();
		String outStr = "";

		// The length passed is the request's character count.
		outStr = commWithHsm(reqStr.length(), reqStr);
		if (outStr != null) {
			// 首先判断和是返回报文的位数是否合适
			if (outStr.length() < 21) {
				throw new Exception("报文长度太短，必须大于等于21个字节！！");
			}

			// ************************************************************************************
			// 判断交易编码是否一致
			// ************************************************************************************
			StringBuffer rescmdCode = new StringBuffer(outStr.substring(0, 12));

			if (!rescmdCode.toString().equals(reqStr.substring(0, 12))) {
				throw new Exception("请求的交易码[" + reqStr.substring(0, 12) + "]" + "不等于响应的交易码[" + rescmdCode.toString() + "]");
			}

			// *************************************************************************************
			// 第12个字节为分割字节，判断报文中是否含有错误信息
			// 根据约定，0表示加密机成功无错误信息
			// **************************************************************************************
			if (new Integer(outStr.substring(13, 21)).intValue() != 0) {
				String errCodeStr = outStr.substring(13, 21); // 错误码编码成错误消息
				int errCode = Integer.valueOf(errCodeStr); // 错误码编码成错误消息
				String errMsg = HisuErrCodeDef.getErrMsg(errCode);
				logger.error("交易返回错误" + "，错误码 = [" + errCodeStr + "]," + "错误码描述 = [" + errMsg + "]");
				result.setRetCode(0 - Math.abs(errCode));
				result.setRetErrMsg(HisuErrCodeDef.getErrMsg(result.getRetCode()));
				return result;
			}

			// 去除交易码和错误码后返回的数
			this.outputString = outStr.substring(21);
			result.setRetStr(outStr.substring(21));
			// On success retCode is the business data length, e.g. a 30-character reply gives 9,
			// so negative means error.
			result.setRetCode(outStr.length() - 21);
			return result;
		} else {
			// A null reply takes its code from comm.GetRecode().
			result.setRetCode(comm.GetRecode());
			result.setRetErrMsg(HisuErrCodeDef.getErrMsg(result.getRetCode()));
			return result;
		}
	}

	/**
	 * 发送和接收报文 加密机ASCII格式下，前12个字节为交易码，后8个字节为错误码(这8个字节ASCII格式的，"00000000"
	 * 表示0)，后面才是业务数据
	 * 
	 * @param reqStr
	 *            发送给加密机的交易码字节数组 12(交易码)+相应报文
	 * @param lenOfReqStr
	 *            字节数组的真正长度
	 * @return 返回加密机的结果 0(错误码)+业务数据
	 */
	public MyTcpIPResult commWithHsmIn2BytesLenBytes(byte[] reqStr, int lenOfReqStr) throws Exception {
		MyTcpIPResult result = new MyTcpIPResult();

		byte[] byteStr = commWithHsmBytes(lenOfReqStr, reqStr);
		String outStr = new String(byteStr);

		// An empty reply takes the failure branch, using comm's return code.
		if (outStr.length() != 0) {
			if (outStr.length() < 21) {
				throw new Exception("报文长度太短，必须大于等于21个字节！！");
			}

			// ************************************************************************************
			// 判断交易编码是否一致
			// ************************************************************************************

			String rescmdCode = outStr.substring(0, 12);
			// The code is taken from the whole array, not limited to lenOfReqStr.
			String reqcmdCode = new String(reqStr).substring(0, 12);

			if (!rescmdCode.toString().equals(reqcmdCode)) {
				throw new Exception("请求的交易码[" + reqcmdCode + "]不等于响应的交易码[" + rescmdCode.toString() + "]");
			}

			// *************************************************************************************
			// 第12个字节为分割字节，判断报文中是否含有错误信息
			// 根据约定，0表示加密机成功无错误信息
			// **************************************************************************************
			if (new Integer(outStr.substring(13, 21)).intValue() != 0) {
				String errCodeStr = outStr.substring(13, 21); // 错误码编码成错误消息
				int errCode = Integer.valueOf(errCodeStr); // 错误码编码成错误消息
				String errMsg = HisuErrCodeDef.getErrMsg((errCode));
				logger.error("交易返回错误" + "，错误码 = [" + errCodeStr + "]," + "错误码描述 = [" + errMsg + "]");
				result.setRetCode(0 - Math.abs(errCode));
				result.setRetErrMsg(HisuErrCodeDef.getErrMsg(result.getRetCode()));
				return result;
			}

			// 去除交易码和错误码后返回的数
			this.outputString = outStr.substring(21);
			result.setRetStr(outStr.substring(21));
			result.setRetCode(outStr.length() - 21);
			return result;
		} else {
			result.setRetCode(comm.GetRecode());
			result.setRetErrMsg(HisuErrCodeDef.getErrMsg(result.getRetCode()));
			return result;
		}
	}

}
