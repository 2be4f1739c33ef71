package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuAPIUtil;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Every request method builds a request, opens a fresh HisuCommWithHsm chosen by loadConfigType,
 * and returns the raw HSM return code as errCode. No connection object is kept between calls.
 */
public class HisuTSSCAPI {
	private String confFile;		//host配置信息配置文件名

	private ResourceBundle resourceBundle;	//对应.properties文件的属性

	private String appID;
	/**
	 * Any value other than 1, 2 or 3 falls through to the confFile branch, so 0 and unexpected
	 * values behave the same.
	 */
	private int loadConfigType = 0; /* 0:从配置文件读取hsmhosts配置信息  1:从属性文件读取该信息    2:不读取配置文件,使用ip/port等单个主机的设置	3:不读取配置文件,使用ipArray/portArray等数组的设置*/

	private String ip;      	/* hsm ip address*/
	private int port;
	private int connTimeOut;
	private int hsmMsgLen;
	private int connNum = 10;	/* 默认连接数10*/
	private int connType = 1;	/* 连接类型，默认1*/

	private String[] ipArray;	/* hsm ip address array*/
	private int[] portArray;	/* hsm port array*/
	private int[] hsmMsgLenArray;


	/*
	 * 功能 密钥申请接口
	 */
	public HisuTSSCAPIResult applyKeyByPK(
			String	designID,
			String	nodeID,
			String	keyModelID,
			int		keyIndex,
			String	designID01,
			String	nodeID01,
			String 	keyModelID01,
			String  keyByPK
			) throws Exception{

		HisuTSSCAPIResult result = new HisuTSSCAPIResult();

		String strTmp;
		HisuServiceFldPack	fldPack = new HisuServiceFldPack();

		String strKeyIndex;//密钥索引ASCII码

		String packageBuf = new String();
		int offset = 0;
		packageBuf += appID;
		offset+=appID.length();//appID

		// The transaction code must stay exactly 9 characters, because the header is fixed-width.
		packageBuf += "000011831";
		offset+=9;//9字节交易码

		// The field count is written as 3 characters and must equal the number of putFldIntoStr
		// calls below (8 here). Adding or removing a field without updating it breaks the packet.
		packageBuf += fldPack.printCStyle(3,8);
		offset+=3;//pack的域个数

		// The length given to putFldIntoStr is the byte length in HisuDataCharacterSet's charset,
		// not the character count. Multibyte characters therefore count more than once.
		strTmp = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTmp;
		offset+=strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		strTmp = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTmp;
		offset+=strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		strTmp = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTmp;
		offset+=strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		strKeyIndex = fldPack.printCStyle(1,keyIndex);//keyIndex占1字节
		strTmp = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex,strKeyIndex,strKeyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTmp;
		offset+=strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		strTmp = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01,designID01,designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTmp;
		offset+=strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		strTmp = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01,nodeID01,nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTmp;
		offset+=strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		strTmp = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01,keyModelID01,keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTmp;
		offset+=strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		strTmp = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyByPK,keyByPK,keyByPK.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTmp;
		offset+=strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// The field lengths above were counted in HisuDataCharacterSet's charset, but the packet
		// is encoded as GBK. For non-ASCII values the two agree only when that charset is GBK.
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);

		HisuCommWithHsm comm = null;
		if(loadConfigType ==1 ){
			comm = new HisuCommWithHsm(resourceBundle);
		} else if ( loadConfigType ==2 ){
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		}else if ( loadConfigType ==3 ){
			// The host count comes from ipArray.length, so portArray and hsmMsgLenArray are
			// indexed against it.
			comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
		}else{
			comm = new HisuCommWithHsm(confFile);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);

		// Reply fields are parsed only for a strictly positive return code, and the code is also
		// passed to readFldFromStr. A return of 0 yields errCode 0 with no key or check value set.
		if(ret.getRetCode() > 0){
			//通过域分隔符以及域属性寻址获取密钥
			String keyValue = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagKeyValue);
			result.setKeyValue(keyValue);
			String checkValue = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagCheckValue);
			result.setCheckValue(checkValue);
			//是否有termNo域
			try{
				String termNo = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),"termNo");
				result.setProperties("termNo",termNo);
			}catch(Exception e){
			}
		}

		// The raw return code is passed through, so success is reported as a positive value, not
		// normalized to 0.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return 	result;
	}


	//加密信封接口
	public HisuTSSCAPIResult makeEnvelope_zsyh(
			String	designID,
			String	nodeID,
			String	keyModelID,
			int 	encFlag,//是否进行加密
			byte[]  plainData,//明文数据二进制方式 输入
			int lenOfPlainData /*明文数据长度*/
			) throws Exception {


		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack	fldPack = new HisuServiceFldPack();
		HisuAPIUtil hau=new HisuAPIUtil();
		hau.addArgument("designID",designID);
        hau.addArgument("nodeID",nodeID);
        hau.addArgument("keyModelID",keyModelID);
        hau.addArgument("plainText",plainData);
        hau.addArgument("encFlag",encFlag);
        // Service code 2019 selects envelope encryption. decryptEnvelope_zsyh uses 2020 with the
        // same header call.
        hau.addArgumentHeader(appID,2019);
        byte[] bitPackageBuf= hau.getB();




		HisuCommWithHsm comm = null;
		if(loadConfigType ==1 ){
			comm = new HisuCommWithHsm(resourceBundle);
		} else if ( loadConfigType ==2 ){
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		}else if ( loadConfigType ==3 ){
			comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
		}else{
			comm = new HisuCommWithHsm(confFile);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);

		// Unlike applyKeyByPK, a return code of 0 also counts as success here, and cipherText is
		// read.
		if(ret.getRetCode() >= 0){
			//通过域分隔符以及域属性寻址获取密文
			String cipherText = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),"cipherText");
			result.setProperties("cipherText",cipherText);

		}

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return 	result;
	}



	//解密信封接口
	public  HisuTSSCAPIResult decryptEnvelope_zsyh(
			String	designID,
			String	nodeID,
			String	keyModelID,
			String 	cipherData//密文数据 输入
			) throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack	fldPack = new HisuServiceFldPack();

		HisuAPIUtil hau=new HisuAPIUtil();
		hau.addArgument("designID",designID);
		hau.addArgument("nodeID",nodeID);
		hau.addArgument("keyModelID",keyModelID);
		// The limit is checked in characters (32*1024 = 32768). Longer input returns -1 without
		// contacting the HSM.
		if(cipherData.length()>32*1024){
			result.setErrCode(-1);
			result.setErrMsg("input message too large");
			return result;
		}
		//密文按8K分段放入cipherText0、cipherText1...域
		int cnt=cipherData.length()/(8*1024);
		int left=cipherData.length()%(8*1024);
		int i=0;
		for(i=0;i<cnt;i++){
			String fldName="cipherText"+i;
			hau.addArgument(fldName,cipherData.substring(i*8*1024,i*8*1024+8*1024));
		}
		if(left>0){
			// After the loop i equals cnt, so the remainder takes the next index.
			String fldName="cipherText"+i;
			hau.addArgument(fldName,cipherData.substring(i*8*1024,i*8*1024+(left)));
		}
		hau.addArgumentHeader(appID,2020);
		byte[] bitPackageBuf= hau.getB();

		HisuCommWithHsm comm = null;
		if(loadConfigType ==1 ){
			comm = new HisuCommWithHsm(resourceBundle);
		} else if ( loadConfigType ==2 ){
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		}else if ( loadConfigType ==3 ){
			comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
		}else{
			comm = new HisuCommWithHsm(confFile);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		// A return code of 0 is treated as success and plainText is read.
		if(ret.getRetCode() >= 0){
			//通过域分隔符以及域属性寻址获取明文
			String plainText = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),"plainText");
			result.setProperties("plainText",plainText);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return 	result;
	}

	//验证 PIN offset（请求者ZPK 验证者PVK）
	public  HisuTSSCAPIResult verifyPinOffsetFromZPKToPVK_QZYH(
			String	designID,//请求设备组
			String	nodeID,//请求设备节点
			String	keyModelID,//请求设备组密钥(ZPK)
			String	designID01,//验证设备组
			String	nodeID01,//验证设备节点
			String	keyModelID01,//验证设备组密钥(PVK)
			String srcAccount,//请求账号
			String dstAccount,//验证账号
			String srcPinBlock,//请求PIN BLOCK
			String pinOffset,//偏移量
			String pinVer//pin校验标志  为1时读取返回的pinOffset01
			)throws Exception {

		HisuTSSCAPIResult result = new HisuTSSCAPIResult();

		String strTmp;
		HisuServiceFldPack	fldPack = new HisuServiceFldPack();

		String packageBuf = new String();
		int offset = 0;
		packageBuf += appID;
		offset+=appID.length();//appID

		packageBuf += "000012141";
		offset+=9;//9字节交易码

		// 11 fields follow. This count must match the putFldIntoStr calls below.
		packageBuf += fldPack.printCStyle(3,11);
		offset+=3;//pack的域个数

		strTmp = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTmp;
		offset+=strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		strTmp = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTmp;
		offset+=strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		strTmp = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTmp;
		offset+=strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		strTmp = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01,designID01,designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTmp;
		offset+=strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		strTmp = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01,nodeID01,nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTmp;
		offset+=strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		strTmp = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01,keyModelID01,keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTmp;
		offset+=strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		strTmp = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo,srcAccount,srcAccount.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTmp;
		offset+=strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		strTmp = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo01,dstAccount,dstAccount.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTmp;
		offset+=strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		strTmp = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCiperPin,srcPinBlock,srcPinBlock.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTmp;
		offset+=strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		strTmp = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPinOffset,pinOffset,pinOffset.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTmp;
		offset+=strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		strTmp = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPinVer,pinVer,pinVer.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTmp;
		offset+=strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);

		HisuCommWithHsm comm = null;
		if(loadConfigType ==1 ){
			comm = new HisuCommWithHsm(resourceBundle);
		} else if ( loadConfigType ==2 ){
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		}else if ( loadConfigType ==3 ){
			comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
		}else{
			comm = new HisuCommWithHsm(confFile);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);

		// pinOffset01 is read only when the return code is positive and pinVer is exactly "1".
		// Otherwise it is left unset.
		if(ret.getRetCode() > 0){
			if("1".equals(pinVer)){
				String pinOffset01 = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagpinOffset01);
				result.setpinOffset01(pinOffset01);
			}
		}

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return 	result;
	}
}
