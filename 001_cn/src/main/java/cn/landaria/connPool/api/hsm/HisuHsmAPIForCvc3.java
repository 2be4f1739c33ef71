/*
 * Computes CVC3 values on a hardware security module whose model is chosen by the VersionOfHSM
 * configuration item, either "1309b" or "42c". generateCVC3 first runs the IV command and keeps
 * the last four characters of the 16-character IV. It prepends them to the caller's data and then
 * runs the CVC3 command. Both commands build their dispersion data through generateDerviceData,
 * which rejects lengths that are not multiples of 8.
 */
package cn.landaria.connPool.api.hsm;

import cn.landaria.connPool.commons.HisuStrFunGrp;
import cn.landaria.connPool.commons.MyTcpIPResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 提供CVC3计算的统一API，对接不同型号的加密机
 * 
 */
public class HisuHsmAPIForCvc3 {
	private String path;
	private static Log logger = LogFactory.getLog(HisuHsmAPIForCvc3.class);

	/**
	 * 通过连接池全路径构建类对象
	 * 
	 * @param path
	 *            连接池的全路径
	 */
	public HisuHsmAPIForCvc3(String path) {
		this.path = path;
	}
	
	/**
	 * 获取Hsm命令需要的全路径
	 * 
	 * @return 获取Hsm命令需要的全路径
	 */
	public String getPath() {
		return path;
	}
	
	/**
	 * 分散因子生成
	 * 	只有普通分散因子一种
	 * @param buf 分散因子
	 * @return 原分散因子后接其与全F异或的结果
	 * @throws Exception 分散因子的长度不是8的整数倍
	 */
	public String generateDerviceData(String buf) throws Exception {
		String retStr = buf;
		// The check runs before the XOR, so "1234567" (7 characters) throws and "12345678" passes.
		if (buf.length() % 8 != 0) {
			throw new Exception("离散因子不是8的倍数或者离散因子长度与离散次数不符");
		}
		//拼接分散因子按位取反的结果
		retStr += HisuStrFunGrp.xorOperAscHex(buf, "FFFFFFFFFFFFFFFF"); 
		
		return retStr;
	}

	/**
	 * 计算CVC3指令的总函数
	 * @param keyIndex需要使用的密钥在加密机中的索引位置。
	 * @param dispersion分散因子不允许为空，且必须为8的倍数
	 * @param indataForIV 用于计算CVC3的IV的数据
	 * @param indataForCVC3 用于计算CVC3的数据，需要是16进制数据
	 * @return 返回实例包装类
	 * @throws Exception 发送HSM命令失败或者计算CVC3失败
	 */
	public MyTcpIPResult generateCVC3(String keyIndex, String dispersion, String indataForIV, String indataForCVC3) throws Exception{
		
		MyTcpIPResult result = this.generateIVCVC3(keyIndex, dispersion, indataForIV);
		String IV = result.getRetStr();
		logger.info("IV = " + IV);
		//取IV的第12至16位拼接在CVC3数据之前
		if (IV.length() != 16){
			throw new Exception("the error length of iv!");
		}
		// With IV "0123456789ABCDEF", this takes "CDEF" and puts it in front of indataForCVC3.
		String indata = IV.substring(12, 16) + indataForCVC3;
	
		//计算CVC3
		MyTcpIPResult ret = this.joninTogetherArgumentsAndGenerateCVC3(keyIndex, dispersion, indata);
		logger.info("CVC3 = " + ret.getRetStr());
		return ret;
	}

	/**
	 * 获得需要的IVCVC3
	 * @param keyIndex 需要使用的密钥在加密机中的索引位置
	 * @param dispersion 分散因子
	 * @param indataForIV 用于计算IV的数据
	 * @return 返回实例包装类
	 * @throws Exception 配置的加密机型号不支持或者发送HSM命令失败
	 */
	public MyTcpIPResult generateIVCVC3(String keyIndex, String dispersion, String indataForIV) throws Exception{
		// The model is read again on every call, so each call dispatches on the current
		// configuration value.
		String VersionOfHSM = HisuConfigOfCCB.getInstance().getConfigItem("VersionOfHSM");
		String driveData = generateDerviceData(dispersion); //计算最终的符合安全机制的分散因子
		// The IV is sixteen '0' characters, sent as text to the 1309b command and as GBK bytes to
		// the 42c command.
		String iv = "0000000000000000";
		// For example, "A1B2C3" gives 3. With an odd length, the integer division drops the last
		// character.
		int indataLen = indataForIV.length() / 2; // indataForIV中的16进制字符数要除以2才是字节数
		if (VersionOfHSM.equals("1309b")){
			Sjj1309HsmCmd comm = new Sjj1309HsmCmdW0(getPath(), "", "", "W0", 1, 1, keyIndex, 1, driveData, 0, "", 1, iv, indataLen, indataForIV, 2, "");
			MyTcpIPResult ret = comm.excute();
			return ret;
		}else if (VersionOfHSM.equals("42c")){
			Sjy42HsmCmd comm = new Sjy42HsmCmdF5(this.getPath(), "");
			// keyIndex must parse as an integer here, or NumberFormatException is thrown. The
			// dispersion data is sent as the GBK bytes of its text.
			MyTcpIPResult ret = comm.excute("", "F5", 1,
					Integer.parseInt(keyIndex), null, 1, driveData.getBytes("GBK"), 0,
					null, 1, indataLen, indataForIV, iv.getBytes("GBK"));
			return ret;
		}else {
			// Any model other than the two supported ones fails before a command is sent.
			throw new Exception("error config variable:" + VersionOfHSM);
		}
	}
	
	/**
	 * 获得需要的CVC3
	 * @param keyIndex 需要使用的密钥在加密机中的索引位置。
	 * @param dispersion 分散因子
	 * @param indataForCvc3 原始数据，16进制数据
	 * @return 返回CVC3数据或者抛出异常
	 * @throws Exception 发送HSM命令失败或者计算CVC3失败
	 */
	public MyTcpIPResult joninTogetherArgumentsAndGenerateCVC3(String keyIndex, String dispersion, String indataForCvc3) throws Exception{
		String VersionOfHSM = HisuConfigOfCCB.getInstance().getConfigItem("VersionOfHSM");
		String driveData = generateDerviceData(dispersion); //计算最终的符合安全机制的分散因子
		int indataLen = indataForCvc3.length() / 2; // indataForCvc3中的16进制字符数要除以2才是字节数

		// This uses the same dispatch as generateIVCVC3, but with the W2 and F4 commands and
		// without an IV argument.
		if (VersionOfHSM.equals("1309b")) {
			Sjj1309HsmCmd comm = new Sjj1309HsmCmdW2(getPath(), "", "", "W2", 4, 0, "109", keyIndex, 1, driveData, 0, "", 2, indataLen, indataForCvc3);
			MyTcpIPResult ret = comm.excute();
			return ret;
		} else if (VersionOfHSM.equals("42c")) {
			Sjy42HsmCmd comm = new Sjy42HsmCmdF4(this.getPath(), "");
			MyTcpIPResult ret = comm.excute("", "F4", 0, Integer.parseInt(keyIndex), null, 1, driveData.getBytes("GBK"), 0, null, 0, indataLen, indataForCvc3, null);
			return ret;
		} else {
			throw new Exception("error config variable:" + VersionOfHSM);
		}
	}

}
