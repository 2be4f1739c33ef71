package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.HisuStrFunGrp;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Client for the crypto service. Each call builds one text packet: appID, a 9-character operation
 * header, a 3-character field count, then the tagged fields. The packet is encoded as GBK and sent
 * over a connection created for that call from the settings chosen by loadConfigType.
 */
public class HisuTSSCAPI {

	/**
	 * 配置文件时用，存储配置文件名字
	 */
	private String confFile;
		/**
	 * 要使用连接池，得到连接时用，存储配置属性
	 */
	private ResourceBundle resourceBundle;
	/**
	 * 产品id
	 */
	private String appID;
	//配置获取模式，1：读映射文件，2：读参数，3：读加密机列表参数，其它：读配置文件
	private int loadConfigType = 0;
	//加密机的IP
	private String ip;
	//加密机的端口 
	private int port;
	//连接超时 
	private int connTimeOut;
	//返回串的长度数 
	private int hsmMsgLen;
	//每个加密机最大连接数 
	private int connNum = 10;
	//连接的类型 
	private int connType = 1;
	//可连接加密机IP列表  
	private String[] ipArray;
	//对应加密机IP列表的端口 
	private int[] portArray;
	//报文总长度的字节长度 
	private int[] hsmMsgLenArray;
	
	
	//支持TSSC的API列表
	//TPin从PK加密转码到ZPK加密
	
	/*******************************************************************************************
	 *Function             : tsscWSTPinBlockFromPKToZPK
	 *Func Accomplishments : 支持TSSC的API列表，TPin从PK加密转码到ZPK加密
	 *Call By Function     : 
	 *Func Type            :
	 *Algorithm            : 
	 *input                :
	 *input.0 String designID : 服务设计ID1
	 *input.1 String nodeID : 服务节点ID1
	 *input.2 String keyModelID : PK帐户密钥模型ID
	 *input.3 String designID01 : 服务设计ID2
	 *input.4 String nodeID01 : 服务节点ID2
	 *input.5 String keyModelID01 : ZPK帐户密钥模型ID
	 *input.6 String accNo : PIN源账户名称，ZmkToZpk和ZpkToZpk转化目标账户名称
	 *input.7 String ciperPin : 源PIN密文
	 *
	 *output               :
	 *output.0 结果对象：成功时含目标PIN密文，错误码和错误信息
	 *other                :
	 *******************************************************************************************/
	public HisuTSSCAPIResult tsscWSTPinBlockFromPKToZPK(
			String designID,
			String nodeID,
			String keyModelID,
			String designID01,
			String nodeID01,
			String keyModelID01,
			String accNo,
			String ciperPin
		) throws Exception {
		//输出结果
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		//报文打包解包对象
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		//发送串
		String packageBuf = new String();
		
		//打包
		
		//当前打包操作的坐标
		int offset = 0;
		
		// appID is placed first with no length prefix or separator. It must be set before any
		// call; when it is null the next line throws NullPointerException.
		packageBuf += appID;
		offset += appID.length();
		
		//1. 用于连接监控与加密服务通讯的报文头：9字节
		packageBuf += "000080231";
		offset += 9;
		
		//2. 域个数：3字节
		packageBuf += fldPack.printCStyle(3, 8);
		offset += 3;
		
		//3. 逐个打包交易域
		//服务设计ID
		String tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagDesignID,																				//Tag
				designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//操作节点标记
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID,
				nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//密钥模型ID
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID,
				keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//设计ID2
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagDesignID01,											
				designID01,
				designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length										
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//操作节点标记2
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID01,
				nodeID01,
				nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//密钥模型ID2
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID01,
				keyModelID01,
				keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//账户号码
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagAccNo,
				accNo,
				accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//PIN密文
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagCiperPin,
				ciperPin,
				ciperPin.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);	
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// The GBK byte count, not the character count of packageBuf, is what is passed as the
		// packet length below.
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		//向加密机发送报文
		HisuCommWithHsm comm = null;			
		// A new HisuCommWithHsm is built on every call. The default loadConfigType of 0 falls to
		// the last branch and reads confFile. For type 3 the number of machines passed is
		// ipArray.length.
		if(this.loadConfigType == 1){
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(this.loadConfigType == 2){
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut, connNum, connType);
		}
		else if(this.loadConfigType == 3){
			// ipArray must be set for this branch, since its length is read directly.
			comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut, connNum, connType);
		}
		else{
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		// A positive return code is the length of the reply in retStr and is passed as that length
		// when reading the field. Zero or a negative code skips parsing and leaves the output
		// field unset.
		if(ret.getRetCode() >0){
			//解包
			//获取目标PIN密文
			String DesciperPin = fldPack.readFldFromStr(
					ret.getRetStr(),														//来源字符串
					ret.getRetCode(),														//来源字符串长度
					HisuServiceFldTagDef.conPackFldTagDesCiperPin							//域Tag
					);
			result.setDstCipherText(DesciperPin);
		}
		// errCode gets the raw return code on both paths, so a positive value means success, not
		// an error.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	/*******************************************************************************************
	 *Function             : tsscWSTAPIGetCerType
	 *Func Accomplishments : 获取证书类型（分为SM3证书和非SM3证书两种）
	 *Call By Function     : 
	 *Func Type            :
	 *Algorithm            : 
	 *input                :
	 *input.0 String certDN : 证书DN
	 *
	 *output               :
	 *output.0 结果对象：成功时属性certType为证书类型，错误码和错误信息
	 *other                :
	 *******************************************************************************************/
	public HisuTSSCAPIResult tsscWSTAPIGetCerType(
			String certDN
		) throws Exception {
		//输出结果
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		//报文打包解包对象
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		//发送串
		String packageBuf = new String();
		
		//打包
		
		//当前打包操作的坐标
		int offset = 0;
		
		packageBuf += appID;
		offset += appID.length();
		
		//1. 用于连接监控与加密服务通讯的报文头：9字节
		packageBuf += "000080241";
		offset += 9;
		
		//2. 域个数：3字节
		packageBuf += fldPack.printCStyle(3, 1);
		offset += 3;
		
		//3. 逐个打包交易域
		//需要获取类型的证书DN
		String tmpBuf = fldPack.putFldIntoStr( 
				"certDN",																				//Tag
				certDN,
				certDN.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		//向加密机发送报文
		HisuCommWithHsm comm = null;			
		if(this.loadConfigType == 1){
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(this.loadConfigType == 2){
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut, connNum, connType);
		}
		else if(this.loadConfigType == 3){
			comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut, connNum, connType);
		}
		else{
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		if(ret.getRetCode() >0){
			//解包
			//获取证书类型
			String certType = fldPack.readFldFromStr(
					ret.getRetStr(), //来源字符串
					ret.getRetCode(), //来源字符串长度
					"certType" //域Tag
					);
			// Stored under the key "certType", which tsscWSTAPISign and tsscWSTAPIVerify read back
			// and compare with "0".
			result.setProperties("certType", certType);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	/*******************************************************************************************
	 *Function             : tsscWSTAPISign
	 *Func Accomplishments : 支持TSSC的API列表，报文签名（GUOMI或非GUOMI）
	 *Call By Function     : 
	 *Func Type            :
	 *Algorithm			   :
	 * 1、先获取证书类型
	 * 2、若为非SM3证书，则在本地计算摘要，若是SM3证书则调用API tsscWSTAPIGetCerPK获取公钥并计算摘要
	 * 3、用摘要调用签名接口
	 *input                :
	 *input.0 byte[] plain : 待签名的明文
	 *input.1 int lenOfPlain : 明文字节长度
	 *input.2 String signCertDN : 签名证书DN   
	 *
	 *output               :
	 *output.0 结果对象：成功时含签名数据，错误码和错误信息
	 *other                :
	 *******************************************************************************************/
	public HisuTSSCAPIResult tsscWSTAPISign(
			byte[] plain,
			int lenOfPlain, 
			String signCertDN
		) {
		//输出结果
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		//报文打包解包对象
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		//发送串
		String packageBuf = new String();
		
		//打包
		
		//当前打包操作的坐标
		int offset = 0;
		
		try {
			// Signing needs up to two lookups first, each its own round trip: the certificate
			// type, then the public key for SM3 certificates. Only the value "0" selects the local
			// non-SM3 hash; any other type value takes the SM3 branch.
			HisuTSSCAPIResult tsscRet = tsscWSTAPIGetCerType(signCertDN);
			String cerType = tsscRet.getProperties("certType");
			String plainHash = new String();
			//非SM3证书
			if(cerType.equals("0")){
				// Non-SM3 digest computed locally and sent as hex text.
				plainHash = HisuStrFunGrp.byte2hex(calcHashDigest(plain, lenOfPlain));
			}
			//SM3证书
			else{
				//获取借用接口获取公钥
				tsscRet = tsscWSTAPIGetCerPK(signCertDN);
				String PK = tsscRet.getKeyValue();
				// The SM3 digest takes the public key PK as an input, which is why the key is
				// fetched before hashing.
				plainHash = HisuStrFunGrp.byte2hex(calcSM3Digest(plain, lenOfPlain, PK));			}
			
			packageBuf += appID;
			offset += appID.length();
			
			//1. 用于连接监控与加密服务通讯的报文头：9字节
			packageBuf += "000080251";
			offset += 9;
			
			//2. 域个数：3字节
			packageBuf += fldPack.printCStyle(3, 2);
			offset += 3;
			
			//3. 逐个打包交易域
			//消息的摘要
			String tmpBuf = fldPack.putFldIntoStr( 
					"plain",																				//Tag
					plainHash,
					plainHash.getBytes(HisuDataCharacterSet.getCharSetName()).length
					);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			//签名证书DN
			tmpBuf = fldPack.putFldIntoStr( 
					"signCertDN",																				//Tag
					signCertDN,
					signCertDN.getBytes(HisuDataCharacterSet.getCharSetName()).length
					);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
			System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
			
			//向加密机发送报文
			HisuCommWithHsm comm = null;			
			if(this.loadConfigType == 1){
				comm = new HisuCommWithHsm(resourceBundle);
			}
			else if(this.loadConfigType == 2){
				comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut, connNum, connType);
			}
			else if(this.loadConfigType == 3){
				comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut, connNum, connType);
			}
			else{
				comm = new HisuCommWithHsm(confFile);
			}
			MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
			if(ret.getRetCode() >0){
				//解包
				//获取签名数据
				String signData = fldPack.readFldFromStr(
						ret.getRetStr(), //来源字符串
						ret.getRetCode(), //来源字符串长度
						"signData" //域Tag
						);
				result.setSign(signData);
			}
			result.setErrCode(ret.getRetCode());
			result.setErrMsg(ret.getRetErrMsg());
		} catch (Exception e) {
			// Any exception becomes code -10020 with the exception message, including a failed
			// type or key lookup or a null argument. This method never throws, unlike the
			// PK-to-ZPK and certificate type calls.
			result.setErrCode(-10020);
			result.setErrMsg(e.getMessage());
		}
		return result;
	}
	
	/*******************************************************************************************
	 *Function             : tsscWSTAPIVerify
	 *Func Accomplishments : 支持TSSC的API列表，报文验签（GUOMI或非GUOMI）
	 *Call By Function     : 
	 *Func Type            :
	 *Algorithm            : 
	 *input                :
	 *input.0 byte[] plain : 待验签的明文
	 *input.1 int lenOfPlain : 明文字节长度
	 *input.2 String signCertDN : 签名证书DN   
	 *input.3 String signData : 签名数据
	 *
	 *output               :
	 *output.0 结果对象：错误码和错误信息
	 *other                :
	 *******************************************************************************************/
	public HisuTSSCAPIResult tsscWSTAPIVerify(
			byte[] plain,
			int lenOfPlain, 
			String signCertDN,
			String signData
		) {
		//输出结果
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		//报文打包解包对象
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		//发送串
		String packageBuf = new String();
		
		//打包
		
		//当前打包操作的坐标
		int offset = 0;
		
		try {
			// The digest choice here must stay the same as in tsscWSTAPISign, since the service
			// checks the signature against the digest sent.
			HisuTSSCAPIResult tsscRet = tsscWSTAPIGetCerType(signCertDN);
			String cerType = tsscRet.getProperties("certType");
			
			String plainHash = new String();
			//非SM3证书
			if(cerType.equals("0")){
				plainHash = HisuStrFunGrp.byte2hex(calcHashDigest(plain, lenOfPlain));
			}
			//SM3证书
			else{
				//获取借用接口获取公钥
				tsscRet = tsscWSTAPIGetCerPK(signCertDN);
				String PK = tsscRet.getKeyValue();
				plainHash = HisuStrFunGrp.byte2hex(calcSM3Digest(plain, lenOfPlain, PK));
			}
			
			packageBuf += appID;
			offset += appID.length();
			
			//1. 用于连接监控与加密服务通讯的报文头：9字节
			packageBuf += "000080261";
			offset += 9;
			
			//2. 域个数：3字节
			packageBuf += fldPack.printCStyle(3, 3);
			offset += 3;
			
			//3. 逐个打包交易域
			//消息的摘要
			String tmpBuf = fldPack.putFldIntoStr( 
					"plain",		//Tag
					plainHash,		//信源字符串
					plainHash.getBytes(HisuDataCharacterSet.getCharSetName()).length	//数据长度
					);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			//签名证书DN
			tmpBuf = fldPack.putFldIntoStr( 
					"signCertDN",																				//Tag
					signCertDN,
					signCertDN.getBytes(HisuDataCharacterSet.getCharSetName()).length
					);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			//签名数据
			tmpBuf = fldPack.putFldIntoStr( 
					"signData",																				//Tag
					signData,
					signData.getBytes(HisuDataCharacterSet.getCharSetName()).length
					);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
			System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
			//向加密机发送报文
			HisuCommWithHsm comm = null;			
			if(this.loadConfigType == 1){
				comm = new HisuCommWithHsm(resourceBundle);
			}
			else if(this.loadConfigType == 2){
				comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut, connNum, connType);
			}
			else if(this.loadConfigType == 3){
				comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut, connNum, connType);
			}
			else{
				comm = new HisuCommWithHsm(confFile);
			}
			MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
			// No field is read back; the return code and message alone report the verification
			// outcome.
			result.setErrCode(ret.getRetCode());
			result.setErrMsg(ret.getRetErrMsg());
		} catch (Exception e) {
			result.setErrCode(-10020);
			result.setErrMsg(e.getMessage());
		}
		return result;
	}
	
	//透明PIN从X98加密转成域内ZPK加密
	
	/*******************************************************************************************
	 *Function             : transX98PinBlockToCharByZPK
	 *Func Accomplishments : 支持TSSC的API列表，透明PIN从X98加密转成域内ZPK加密
	 *Call By Function     : 
	 *Func Type            :
	 *Algorithm            : 
	 *input                :
	 *input.0 String designID : 服务设计ID1(公有)
	 *input.1 String nodeID : 服务节点ID1(公有)
	 *input.2 String keyModelID : PK帐户密钥模型ID(公有)
	 *input.3 String designID01 : 服务设计ID2(内部)
	 *input.4 String nodeID01 : 服务节点ID2(内部)
	 *input.5 String keyModelID01 : ZPK帐户密钥模型ID(内部)
	 *input.6 String accNo : PIN源账户名称，ZmkToZpk和ZpkToZpk转化目标账户名称(公有)
	 *input.7 String accNo01 : PIN源账户名称，ZmkToZpk和ZpkToZpk转化目标账户名称(内部)
	 *input.8 String ciperPin : 源PIN密文(公有ZPK解密产生的明文)
	 *
	 *output               :
	 *output.0 结果对象：成功时含pinBlock，错误码和错误信息
	 *other                :
	 *******************************************************************************************/
	public HisuTSSCAPIResult transX98PinBlockToCharByZPK(
			String designID,
			String nodeID,
			String keyModelID,
			String designID01,
			String nodeID01,
			String keyModelID01,
			String accNo,
			String accNo01,
			String ciperPin
		) throws Exception {
		//输出结果
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		//报文打包解包对象
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		//发送串
		String packageBuf = new String();
		
		//打包
		
		//当前打包操作的坐标
		int offset = 0;
		
		packageBuf += appID;
		offset += appID.length();
		
		//1. 用于连接监控与加密服务通讯的报文头：9字节
		packageBuf += "000018061";
		offset += 9;
		
		//2. 域个数：3字节
		packageBuf += fldPack.printCStyle(3, 9);
		offset += 3;
		
		//3. 逐个打包交易域
		//服务设计ID
		String tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagDesignID,																				//Tag
				designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//操作节点标记
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID,
				nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//密钥模型ID
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID,
				keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//设计ID2
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagDesignID01,											
				designID01,
				designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length										
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//操作节点标记2
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID01,
				nodeID01,
				nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//密钥模型ID2
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID01,
				keyModelID01,
				keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//账户号码01
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagAccNo,
				accNo,
				accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//账户号码02
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagAccNo01,
				accNo01,
				accNo01.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//PIN明文
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagCiperPin,
				ciperPin,
				ciperPin.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);	
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		//向加密机发送报文
		HisuCommWithHsm comm = null;			
		if(this.loadConfigType == 1){
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(this.loadConfigType == 2){
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut, connNum, connType);
		}
		else if(this.loadConfigType == 3){
			comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut, connNum, connType);
		}
		else{
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		if(ret.getRetCode() >0){
			//解包
			//获取目标PIN
			String desCiperPin = fldPack.readFldFromStr(
					ret.getRetStr(),														//来源字符串
					ret.getRetCode(),														//来源字符串长度
					HisuServiceFldTagDef.conPackFldTagDesCiperPin							//域Tag
					);
			// The reply field with the same tag is stored as pinBlock here, whereas
			// tsscWSTPinBlockFromPKToZPK stores it as dstCipherText.
			result.setPinBlock(desCiperPin);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
}
