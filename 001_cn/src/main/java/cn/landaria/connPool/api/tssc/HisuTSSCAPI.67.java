package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * 密码机封装
 * 提供密码机相关的各类服务API
 */
public class HisuTSSCAPI
{
	private String confFile;
	private ResourceBundle resourceBundle;
	private String appID;
	/**
	 * Selects which group of fields below is used. ip, port and hsmMsgLen are read only in mode 2,
	 * and the three arrays only in mode 3. connNum (default 10) and connType (default 1) apply to
	 * both of those modes, and connTimeOut is passed through as set.
	 */
	private int loadConfigType = 0;
	private String ip;
	private int port;
	private int connTimeOut;
	private int hsmMsgLen;
	private int connNum = 10;
	private int connType = 1;
	private String[] ipArray;
	private int[] portArray;
	private int[] hsmMsgLenArray;

	/**
	 * 名称:计算PIN偏移量（ZPK转PVK）
	 * 简述:根据用户PIN和用户主账号计算PIN偏移量
	 * 参数:
	 * designID RZPK提交者机构编号
	 * nodeID RZPK提交者节点编号
	 * keyModelID RZPK密钥授权模块编号
	 * designID01 PVK提交者机构编号
	 * nodeID01 PVK提交者节点编号
	 * keyModelID01 PVK密钥授权模块编号
	 * accNo 以表主键方式传过来的用户主账号，用于RZPK解密
	 * accNo01 以表主键方式传过来的用户主账号，用于PVK解密
	 * pinBlock 用RZPK加密后的PIN Block
	 */
	public HisuTSSCAPIResult calculatePinOffsetFromZPKToPVK(
		String designID, String nodeID, String keyModelID, 
		String designID01, String nodeID01, String keyModelID01, 
		String accNo, String accNo01, String pinBlock)
		throws Exception
	{
		HisuTSSCAPIResult result=new HisuTSSCAPIResult();
		
		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		String packageBuf=new String();
		int offset=0;
		String tmpBuf=new String();
		
		packageBuf+=appID;	//设置内部机构号
		// appID must be set. If it is null, the concatenation above yields "null" but this line
		// throws NullPointerException.
		offset+=appID.length();

		packageBuf+="000080401";
		offset+=9;
		// The second argument must equal the number of fields appended below, nine here. Adding or
		// removing a field means changing it. The offset advance of 3 assumes this prints exactly
		// three characters.
		packageBuf+=fldPack.printCStyle(3, 9);
		offset+=3;
		
		//1 designID RZPK提交者机构编号
		tmpBuf=fldPack.putFldIntoStr(
			HisuServiceFldTagDef.conPackFldTagDesignID,
			designID,
			designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		// Field lengths are byte counts in the configured character set, not character counts. A
		// value holding multibyte characters has a length larger than its String length.
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//2 nodeID RZPK提交者节点编号
		tmpBuf=fldPack.putFldIntoStr(
			HisuServiceFldTagDef.confPackFldTagNodeID,
			nodeID,
			nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//3 keyModelID RZPK密钥授权模块编号
		tmpBuf=fldPack.putFldIntoStr(
			HisuServiceFldTagDef.conPackFldTabKeyModelID,
			keyModelID,
			keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//4 designID01 PVK提交者机构编号
		tmpBuf=fldPack.putFldIntoStr(
			HisuServiceFldTagDef.conPackFldTagDesignID01,
			designID01,
			designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//5 nodeID01 PVK提交者节点编号
		tmpBuf=fldPack.putFldIntoStr(
			HisuServiceFldTagDef.confPackFldTagNodeID01,
			nodeID01,
			nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//6 keyModelID01 PVK密钥授权模块编号
		tmpBuf=fldPack.putFldIntoStr(
			HisuServiceFldTagDef.conPackFldTabKeyModelID01,
			keyModelID01,
			keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//7 accNo 以表主键方式传过来的用户主账号，用于RZPK解密
		tmpBuf=fldPack.putFldIntoStr(
			HisuServiceFldTagDef.conPackFldTagAccNo,
			accNo,
			accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//8 accNo01 以表主键方式传过来的用户主账号，用于PVK解密
		tmpBuf=fldPack.putFldIntoStr(
			HisuServiceFldTagDef.conPackFldTagAccNo01,
			accNo01,
			accNo01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//9 pinBlock 用RZPK加密后的PIN Block
		tmpBuf=fldPack.putFldIntoStr(
			HisuServiceFldTagDef.conPackFldTagPinBlock,
			pinBlock,
			pinBlock.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//按GBK编码转为字节报文
		byte bitPackageBuf[]=new byte[packageBuf.getBytes("GBK").length];
		// The array length equals the GBK byte length of the whole package, and that length is
		// passed on with it.
		System.arraycopy(
			packageBuf.getBytes("GBK"), 
			0, 
			bitPackageBuf, 
			0, 
			packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm=null;
		// Only 1, 2 and 3 are recognised. Any other value, including the default 0, falls through
		// to the configuration file. A new HisuCommWithHsm is built on every call, so
		// configuration changes take effect on the next request.
		if(loadConfigType==1)//资源文件方式
		{
			comm=new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType==2)//单密码机IP端口方式
		{
			comm=new HisuCommWithHsm(
				ip,
				port,
				hsmMsgLen,
				connTimeOut,
				connNum,
				connType);
		}
		else if(loadConfigType==3)//多密码机IP端口方式
		{
			// The host count comes from ipArray.length, so ipArray must be set in this mode or
			// this line throws NullPointerException.
			comm=new HisuCommWithHsm(
				ipArray,
				portArray,
				hsmMsgLenArray,
				ipArray.length,
				connTimeOut,
				connNum,
				connType);
		}
		else//配置文件方式(默认)
		{
			comm=new HisuCommWithHsm(confFile);
		}
		
		// A positive return code means success and is also passed as the length of the reply
		// string when fields are read from it. Zero or below skips all reads, so the result then
		// carries only the code and message.
		MyTcpIPResult ret=comm.commWithHsmIn2BytesLenBytes(
			bitPackageBuf,
			bitPackageBuf.length);
		
		//ciperPin 加密后的PIN, pinOffset01/pinOffset02 PIN偏移量
		if(ret.getRetCode()>0)
		{
			String ciperPin=fldPack.readFldFromStr(
				ret.getRetStr(),
				ret.getRetCode(),
				HisuServiceFldTagDef.conPackFldTagCiperPin);
			result.setCiperPin(ciperPin);
			
			// The offsets are read by literal tag names and exposed through setProperties rather
			// than dedicated setters. Callers must fetch them under the same two keys.
			String pinOffset01=fldPack.readFldFromStr(
				ret.getRetStr(),
				ret.getRetCode(),
				"pinOffset01");
			result.setProperties("pinOffset01", pinOffset01);
			
			String pinOffset02=fldPack.readFldFromStr(
				ret.getRetStr(),
				ret.getRetCode(),
				"pinOffset02");
			result.setProperties("pinOffset02", pinOffset02);
		}
		// The code is stored on every path, so callers should treat a positive errCode as success.
		// On failure the PIN and offset fields stay unset.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	/**
	 * 名称:PIN Block转加密（软密钥转ZPK）
	 * 简述:将PIN Block转换为目标PIN Block
	 * 参数:
	 * softKey 软密钥
	 * designID 机构标识
	 * nodeID 节点标识
	 * keyModelID 模块标识
	 * accNo 主账号
	 * pinBlock 源PIN Block
	 */
	public HisuTSSCAPIResult calculatePinOffsetFromSoftToZPK(
		String softKey, String designID, String nodeID, String keyModelID,
		String accNo, String pinBlock)
		throws Exception
	{
		HisuTSSCAPIResult result=new HisuTSSCAPIResult();
		
		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		String packageBuf=new String();
		int offset=0;
		String tmpBuf=new String();
		
		packageBuf+=appID;	//设置内部机构号
		offset+=appID.length();

		packageBuf+="000080411";
		offset+=9;
		// Six fields follow, so the count is 6.
		packageBuf+=fldPack.printCStyle(3, 6);
		offset+=3;
		
		//1 softKey 软密钥
		tmpBuf=fldPack.putFldIntoStr(
			"softKey",
			softKey,
			softKey.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//2 designID 机构标识
		tmpBuf=fldPack.putFldIntoStr(
			HisuServiceFldTagDef.conPackFldTagDesignID,
			designID,
			designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//3 nodeID 节点标识
		tmpBuf=fldPack.putFldIntoStr(
			HisuServiceFldTagDef.confPackFldTagNodeID,
			nodeID,
			nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//4 keyModelID 模块标识
		tmpBuf=fldPack.putFldIntoStr(
			HisuServiceFldTagDef.conPackFldTabKeyModelID,
			keyModelID,
			keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//5 accNo 主账号
		tmpBuf=fldPack.putFldIntoStr(
			HisuServiceFldTagDef.conPackFldTagAccNo,
			accNo,
			accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//6 pinBlock 源PIN Block
		tmpBuf=fldPack.putFldIntoStr(
			HisuServiceFldTagDef.conPackFldTagPinBlock,
			pinBlock,
			pinBlock.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//按GBK编码转为字节报文
		byte bitPackageBuf[]=new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(
			packageBuf.getBytes("GBK"), 
			0, 
			bitPackageBuf, 
			0, 
			packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm=null;
		if(loadConfigType==1)//资源文件方式
		{
			comm=new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType==2)//单密码机IP端口方式
		{
			comm=new HisuCommWithHsm(
				ip,
				port,
				hsmMsgLen,
				connTimeOut,
				connNum,
				connType);
		}
		else if(loadConfigType==3)//多密码机IP端口方式
		{
			comm=new HisuCommWithHsm(
				ipArray,
				portArray,
				hsmMsgLenArray,
				ipArray.length,
				connTimeOut,
				connNum,
				connType);
		}
		else//配置文件方式(默认)
		{
			comm=new HisuCommWithHsm(confFile);
		}
		
		MyTcpIPResult ret=comm.commWithHsmIn2BytesLenBytes(
			bitPackageBuf,
			bitPackageBuf.length);
		
		//dstPinBlock 目标PIN Block
		if(ret.getRetCode()>0)
		{
			// Only the target PIN Block is read back for this service.
			String dstPinBlock=fldPack.readFldFromStr(
				ret.getRetStr(),
				ret.getRetCode(),
				HisuServiceFldTagDef.conPackFldTagDstPinBlock);
			result.setPinBlock(dstPinBlock);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}

	/**
	 * 名称:生成公私钥对
	 * 简述:生成公私钥对
	 * 参数：
	 * keyID:密钥序号
	 * algorithm:算法标识
	 */
	public HisuTSSCAPIResult generateKey(int keyID, int algorithm) throws Exception
	{
		HisuTSSCAPIResult result=new HisuTSSCAPIResult();
		
		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		String packageBuf=new String();
		int offset=0;
		String tmpBuf=new String();
		
		packageBuf+=appID;	//设置内部机构号
		offset+=appID.length();

		packageBuf+="000080361";
		offset+=9;
		// Two fields follow, so the count is 2.
		packageBuf+=fldPack.printCStyle(3, 2);
		offset+=3;
		
		//1 keyID 密钥序号
		String strKeyID = String.valueOf(keyID);
		// "keyID" and "keyAlg" are literal tags shared with sign, so renaming them here means
		// renaming them there too.
		tmpBuf=fldPack.putFldIntoStr(
			"keyID",
			strKeyID,
			strKeyID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//2 algorithm 算法标识
		String strAlgorithm = String.valueOf(algorithm);	
		tmpBuf=fldPack.putFldIntoStr(
			"keyAlg",
			strAlgorithm,
			strAlgorithm.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//按GBK编码转为字节报文
		byte bitPackageBuf[]=new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(
			packageBuf.getBytes("GBK"), 
			0, 
			bitPackageBuf, 
			0, 
			packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm=null;
		if(loadConfigType==1)//资源文件方式
		{
			comm=new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType==2)//单密码机IP端口方式
		{
			comm=new HisuCommWithHsm(
				ip,
				port,
				hsmMsgLen,
				connTimeOut,
				connNum,
				connType);
		}
		else if(loadConfigType==3)//多密码机IP端口方式
		{
			comm=new HisuCommWithHsm(
				ipArray,
				portArray,
				hsmMsgLenArray,
				ipArray.length,
				connTimeOut,
				connNum,
				connType);
		}
		else//配置文件方式(默认)
		{
			comm=new HisuCommWithHsm(confFile);
		}
		
		MyTcpIPResult ret=comm.commWithHsmIn2BytesLenBytes(
			bitPackageBuf,
			bitPackageBuf.length);
		
		//3 PK 公钥
		if(ret.getRetCode()>0)
		{
			// Only the public key is read back.
			String PK=fldPack.readFldFromStr(
				ret.getRetStr(),
				ret.getRetCode(),
				HisuServiceFldTagDef.conPackFldTagPK);
			result.setPK(PK);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	 /**
	 * 名称:签名
	 * 简述:签名
	 * 参数: 
	 * keyID:密钥序号
	 * algorithm:算法标识
	 * hashBase64:Base64编码的摘要数据
	 */
	public HisuTSSCAPIResult sign (int keyID, int algorithm, String hashBase64) throws Exception
	{
		HisuTSSCAPIResult result=new HisuTSSCAPIResult();
		
		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		String packageBuf=new String();
		int offset=0;
		String tmpBuf=new String();
		
		packageBuf+=appID;	//设置内部机构号
		offset+=appID.length();

		packageBuf+="000080371";
		offset+=9;
		// Three fields follow, so the count is 3.
		packageBuf+=fldPack.printCStyle(3, 3);
		offset+=3;
		
		//1 keyID 密钥序号
		String strKeyID = String.valueOf(keyID);
		tmpBuf=fldPack.putFldIntoStr(
			"keyID",
			strKeyID,
			strKeyID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//2 algorithm 算法标识
		String strAlgorithm = String.valueOf(algorithm);	
		tmpBuf=fldPack.putFldIntoStr(
			"keyAlg",
			strAlgorithm,
			strAlgorithm.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//3 signData 摘要数据
		tmpBuf=fldPack.putFldIntoStr(
			HisuServiceFldTagDef.conPackFldTagSignData,
			hashBase64,
			hashBase64.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//按GBK编码转为字节报文
		byte bitPackageBuf[]=new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(
			packageBuf.getBytes("GBK"), 
			0, 
			bitPackageBuf, 
			0, 
			packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm=null;
		if(loadConfigType==1)//资源文件方式
		{
			comm=new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType==2)//单密码机IP端口方式
		{
			comm=new HisuCommWithHsm(
				ip,
				port,
				hsmMsgLen,
				connTimeOut,
				connNum,
				connType);
		}
		else if(loadConfigType==3)//多密码机IP端口方式
		{
			comm=new HisuCommWithHsm(
				ipArray,
				portArray,
				hsmMsgLenArray,
				ipArray.length,
				connTimeOut,
				connNum,
				connType);
		}
		else//配置文件方式(默认)
		{
			comm=new HisuCommWithHsm(confFile);
		}
		
		MyTcpIPResult ret=comm.commWithHsmIn2BytesLenBytes(
			bitPackageBuf,
			bitPackageBuf.length);
		
		//4 sign
		if(ret.getRetCode()>0)
		{
			// Only the signature is read back.
			String sign=fldPack.readFldFromStr(
				ret.getRetStr(),
				ret.getRetCode(),
				HisuServiceFldTagDef.conPackFldTagSign);
			result.setSign(sign);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
		/**
	 * 名称:用会话密钥加密数据
	 * 简述:由密码机加密数据，返回密钥值与密文
	 * 参数：
	 * designID:机构号
	 * nodeID:节点号
	 * keyModelID:密钥模块号
	 * data:待加密明文
	 * tag:标识
	 */
	public HisuTSSCAPIResult unionCloudPayEncryptDataBySessionKey (
		String designID, String nodeID, String keyModelID, String data, String tag) throws Exception
	{
		HisuTSSCAPIResult result=new HisuTSSCAPIResult();
		
		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		String packageBuf=new String();
		int offset=0;
		String tmpBuf=new String();
		
		packageBuf+=appID;	//设置内部机构号
		offset+=appID.length();

		packageBuf+="000080381";
		offset+=9;
		// Five fields follow, so the count is 5.
		packageBuf+=fldPack.printCStyle(3, 5);
		offset+=3;
		
		//1 designID 机构号
		tmpBuf=fldPack.putFldIntoStr(
			HisuServiceFldTagDef.conPackFldTagDesignID,
			designID,
			designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//2 nodeID 节点号
		tmpBuf=fldPack.putFldIntoStr(
			HisuServiceFldTagDef.confPackFldTagNodeID,
			nodeID,
			nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//3 keyModelID 密钥模块号
		tmpBuf=fldPack.putFldIntoStr(
			HisuServiceFldTagDef.conPackFldTabKeyModelID,
			keyModelID,
			keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//4 data 待加密明文
		tmpBuf=fldPack.putFldIntoStr(
			HisuServiceFldTagDef.conPackFldTagData,
			data,
			data.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//5 tag 标识
		tmpBuf=fldPack.putFldIntoStr(
			"tag",
			tag,
			tag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//按GBK编码转为字节报文
		byte bitPackageBuf[]=new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(
			packageBuf.getBytes("GBK"), 
			0, 
			bitPackageBuf, 
			0, 
			packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm=null;
		if(loadConfigType==1)//资源文件方式
		{
			comm=new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType==2)//单密码机IP端口方式
		{
			comm=new HisuCommWithHsm(
				ip,
				port,
				hsmMsgLen,
				connTimeOut,
				connNum,
				connType);
		}
		else if(loadConfigType==3)//多密码机IP端口方式
		{
			comm=new HisuCommWithHsm(
				ipArray,
				portArray,
				hsmMsgLenArray,
				ipArray.length,
				connTimeOut,
				connNum,
				connType);
		}
		else//配置文件方式(默认)
		{
			comm=new HisuCommWithHsm(confFile);
		}
		
		MyTcpIPResult ret=comm.commWithHsmIn2BytesLenBytes(
			bitPackageBuf,
			bitPackageBuf.length);
		
		//6 密钥值 密文
		if(ret.getRetCode()>0)
		{
			// Both the key value and the ciphertext are read from the same reply. If either tag is
			// absent, only that field is affected.
			String keyValue=fldPack.readFldFromStr(
				ret.getRetStr(),
				ret.getRetCode(),
				HisuServiceFldTagDef.conPackFldTagKeyValue);
			result.setKeyValue(keyValue);

			String cipherText=fldPack.readFldFromStr(
				ret.getRetStr(),
				ret.getRetCode(),
				HisuServiceFldTagDef.conPackFldTagCipherText);
			result.setCipherText(cipherText);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}

	
}
