package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Builds tagged-field request packets for PIN translation, PIN verification and PIN offset
 * calculation. Each packet goes out through a new HisuCommWithHsm, and the reply is mapped into a
 * HisuTSSCAPIResult. Connection settings come from one of four sources, picked by loadConfigType.
 */
public class HisuTSSCAPI {
	private String confFile;
	private ResourceBundle resourceBundle=null;
	private String appID;
	private int loadConfigType=0;//1=ResourceBundle，2=参数传入，3=多地址数组，其他=文件
	//从参数里面传入的socket配置参数
	private String ip;
	private int port=0;
	private int connTimeOut=0;
	private int hsmMsgLen=0;
	//配置连接池属性
	private int connNum=10;
	private int connType=1;
	
	//多个加密机的地址配置
	private String[] ipArray=null;
	private int[] portArray=null;
	private int[] hsmMsgLenArray=null;
	
	
	//3DES--->ZPK
	public HisuTSSCAPIResult transPinBlockFrom3DESToZPK(
			String designID,//源加密机信息
			String nodeID,//源加密机节点信息
			String keyModelID,//源加密机密钥标签
			String designID01,//目的加密机信息
			String nodeID01,//目的加密机节点信息
			String keyModelID01,//目的加密机密钥标签
			String accNo,//帐号
			String ciperPin//源加密的密码
			) throws Exception
	{
		// Translates a PIN block from the source key to the destination key. The result is
		// returned in dstCipherText only when the reply code is positive. Encoding and
		// communication exceptions propagate to the caller.
		HisuTSSCAPIResult result=new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		String packageBuf=new String();
		int offset=0;
		// appID must be non-null. The concatenation alone would append "null", but the length()
		// call on the next line throws.
		packageBuf+=appID;
		offset+=appID.length();
		//服务编码，长度是9
		packageBuf+="000080341";
		offset+=9;
		//域的个数，3个字节
		packageBuf+=fldPack.printCStyle(3, 8);
		offset+=3;
		
		// The length argument is the value's byte length in the HisuDataCharacterSet charset, not
		// its char count, so a multibyte value gives a larger length. A null argument throws
		// NullPointerException here, before any connection is made.
		String tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		
		//目的加密机信息
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01, designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01, nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01, keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//以下从3DES的Key加密的pin==>用二级密钥加密
		//1、帐号
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo, accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//下面是加密后的密码 
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCiperPin, ciperPin, ciperPin.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// The finished packet is encoded as GBK, while the field lengths above were measured in
		// the HisuDataCharacterSet charset.
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK") , 0 , bitPackageBuf , 0 , packageBuf.getBytes("GBK").length);
		//和加密机通信
		HisuCommWithHsm comm=null;
		// A new HisuCommWithHsm is built on every call. The default loadConfigType of 0, and any
		// value other than 1, 2 or 3, falls through to the config file constructor.
		if(loadConfigType==1){
			comm=new HisuCommWithHsm(this.resourceBundle );
		}else if(loadConfigType==2){
			comm=new HisuCommWithHsm(this.ip , this.port , this.hsmMsgLen , this.connTimeOut , this.connNum , this.connType);
		}else if(loadConfigType==3){
			// Mode 3 takes the node count from ipArray.length, so ipArray must be non-null here.
			// portArray and hsmMsgLenArray are passed with that same count.
			comm=new HisuCommWithHsm(this.ipArray , this.portArray , this.hsmMsgLenArray , this.ipArray.length , this.connTimeOut , this.connNum , this.connType);
		}else{
			comm=new HisuCommWithHsm(this.confFile );
		}
		MyTcpIPResult ret=comm.commWithHsmIn2BytesLenBytes(bitPackageBuf , bitPackageBuf.length);
		// Only a positive return code leads to parsing the reply, and that code is handed to
		// readFldFromStr together with the reply string. On zero or a negative code, dstCipherText
		// stays unset and the caller has to rely on errCode.
		if(ret.getRetCode()>0){
			String DesciperPin=fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagDesCiperPin);
			result.setDstCipherText(DesciperPin);
		}
		// errCode and errMsg are set on every path, so the caller always sees the raw return code,
		// whether or not the reply was parsed.
		result.setErrCode(ret.getRetCode() );
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	/**
	 * Same fields, in the same order, as transPinBlockFrom3DESToZPK. Only the service code below
	 * selects the opposite direction, and the source and destination parameters keep the same
	 * roles.
	 */
	public HisuTSSCAPIResult transPinBlockFromZPKTo3DES(
			String designID,//源加密机信息
			String nodeID,//源加密机节点信息
			String keyModelID,//源加密机密钥标签
			String designID01,//目的加密机信息
			String nodeID01,//目的加密机节点信息
			String keyModelID01,//目的加密机密钥标签
			String accNo,//帐号
			String ciperPin//源加密的密码
			) throws Exception
	{
		HisuTSSCAPIResult result=new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		String packageBuf=new String();
		int offset=0;
		packageBuf+=appID;
		offset+=appID.length();
		//服务编码，长度是9
		packageBuf+="000080351";
		offset+=9;
		//域的个数，3个字节
		packageBuf+=fldPack.printCStyle(3, 8);
		offset+=3;
		
		String tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		
		//目的加密机信息
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01, designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01, nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01, keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//1、帐号
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo, accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//下面是加密后的密码 
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCiperPin, ciperPin, ciperPin.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK") , 0 , bitPackageBuf , 0 , packageBuf.getBytes("GBK").length);
		//和加密机通信
		HisuCommWithHsm comm=null;
		if(loadConfigType==1){
			comm=new HisuCommWithHsm(this.resourceBundle );
		}else if(loadConfigType==2){
			comm=new HisuCommWithHsm(this.ip , this.port , this.hsmMsgLen , this.connTimeOut , this.connNum , this.connType);
		}else if(loadConfigType==3){
			comm=new HisuCommWithHsm(this.ipArray , this.portArray , this.hsmMsgLenArray , this.ipArray.length , this.connTimeOut , this.connNum , this.connType);
		}else{
			comm=new HisuCommWithHsm(this.confFile );
		}
		MyTcpIPResult ret=comm.commWithHsmIn2BytesLenBytes(bitPackageBuf , bitPackageBuf.length);
		if(ret.getRetCode()>0){
			String DesciperPin=fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagDesCiperPin);
			result.setDstCipherText(DesciperPin);
		}
		result.setErrCode(ret.getRetCode() );
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	
	/**
	 * Sends the eight fields used by the other services, then the PIN offset as a ninth field. No
	 * reply field is read back.
	 */
	public HisuTSSCAPIResult VerifyZJGBANKPinFromZPKToPVK(
			String designID,//源加密机信息
			String nodeID,//源加密机节点信息
			String keyModelID,//源加密机密钥标签
			String designID01,//目的加密机信息
			String nodeID01,//目的加密机节点信息
			String keyModelID01,//目的加密机密钥标签
			String accNo,//帐号
			String ciperPin,//源加密的密码
			String pinOffset  //偏移量
			) throws Exception
	{
		HisuTSSCAPIResult result=new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		String packageBuf=new String();
		int offset=0;
		packageBuf+=appID;
		offset+=appID.length();
		//服务编码，长度是9
		packageBuf+="000080201";
		offset+=9;
		//域的个数，3个字节
		packageBuf+=fldPack.printCStyle(3, 9);
		offset+=3;
		
		String tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		
		//目的加密机信息
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01, designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01, nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01, keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//1、帐号
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo, accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//下面是加密后的密码 
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCiperPin, ciperPin, ciperPin.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//偏移量
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPinOffset, pinOffset, pinOffset.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK") , 0 , bitPackageBuf , 0 , packageBuf.getBytes("GBK").length);
		//和加密机通信
		HisuCommWithHsm comm=null;
		if(loadConfigType==1){
			comm=new HisuCommWithHsm(this.resourceBundle );
		}else if(loadConfigType==2){
			comm=new HisuCommWithHsm(this.ip , this.port , this.hsmMsgLen , this.connTimeOut , this.connNum , this.connType);
		}else if(loadConfigType==3){
			comm=new HisuCommWithHsm(this.ipArray , this.portArray , this.hsmMsgLenArray , this.ipArray.length , this.connTimeOut , this.connNum , this.connType);
		}else{
			comm=new HisuCommWithHsm(this.confFile );
		}
		MyTcpIPResult ret=comm.commWithHsmIn2BytesLenBytes(bitPackageBuf , bitPackageBuf.length);
		// This service returns no data field to the caller. Whether the PIN verified is carried
		// only by the return code and message.
		result.setErrCode(ret.getRetCode() );
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	
	/**
	 * Sends the same eight fields as transPinBlockFrom3DESToZPK under its own service code. The
	 * reply carries a PIN offset instead of a translated PIN block.
	 */
	public HisuTSSCAPIResult CalculateZJGBANKPinFromZPKToPVK(
			String designID,//源加密机信息
			String nodeID,//源加密机节点信息
			String keyModelID,//源加密机密钥标签
			String designID01,//目的加密机信息
			String nodeID01,//目的加密机节点信息
			String keyModelID01,//目的加密机密钥标签
			String accNo,//帐号
			String ciperPin//源加密的密码
			) throws Exception
	{
		HisuTSSCAPIResult result=new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		String packageBuf=new String();
		int offset=0;
		packageBuf+=appID;
		offset+=appID.length();
		//服务编码，长度是9
		packageBuf+="000080141";
		offset+=9;
		//域的个数，3个字节
		packageBuf+=fldPack.printCStyle(3, 8);
		offset+=3;
		
		String tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		
		//目的加密机信息
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01, designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01, nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01, keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//1、帐号
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo, accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//下面是加密后的密码 
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCiperPin, ciperPin, ciperPin.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK") , 0 , bitPackageBuf , 0 , packageBuf.getBytes("GBK").length);
		//和加密机通信
		HisuCommWithHsm comm=null;
		if(loadConfigType==1){
			comm=new HisuCommWithHsm(this.resourceBundle );
		}else if(loadConfigType==2){
			comm=new HisuCommWithHsm(this.ip , this.port , this.hsmMsgLen , this.connTimeOut , this.connNum , this.connType);
		}else if(loadConfigType==3){
			comm=new HisuCommWithHsm(this.ipArray , this.portArray , this.hsmMsgLenArray , this.ipArray.length , this.connTimeOut , this.connNum , this.connType);
		}else{
			comm=new HisuCommWithHsm(this.confFile );
		}
		MyTcpIPResult ret=comm.commWithHsmIn2BytesLenBytes(bitPackageBuf , bitPackageBuf.length);
		if(ret.getRetCode()>0){
			// The field read here is the PIN offset. The caller gets it through the "pinOffset"
			// property, not through dstCipherText.
			String pinOffset=fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagPinOffset);
			result.setProperties("pinOffset", pinOffset);
		}
		result.setErrCode(ret.getRetCode() );
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	
	
}
