package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuAPIUtil;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.HisuStrFunGrp;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.commons.hashutil.HashArithmetic;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;
import org.bouncycastle.util.encoders.Base64;

/*
 * 可信服务管理中心API
 */

public class HisuTSSCAPI {
	//配置文件名
	private String confFile;
	private ResourceBundle resourceBundle;
	//应用标识
	private String appID;
	//模式：配置文件名 配置对象 配置项
	private int loadConfigType=0;
	//加密机ip
	private String ip;
	//加密机端口
	private int port;
	//超时时间
	private int connTimeOut;
	//最大包长
	private int hsmMsgLen;
	//连接池相关的参数
		//默认最大连接数
		private int connNum=10;
		//连接类型
		private int connType=1;
	//多个加密机时使用
	//多个加密机的ip，与portArray的长度应该一样
	private String[] ipArray;
	//多个加密机的端口，与ipArray的长度应该一样
	private int[] portArray;
	//多个加密机的最大包长
	private int[] hsmMsgLenArray;
	
	//验签
	public HisuTSSCAPIResult verifySignBySpecPK(String designID,String nodeID,String keyModelID,int digestMode,String signData,int base64Mode,String sign)throws Exception{
		//响应对象
		HisuTSSCAPIResult result=new HisuTSSCAPIResult();

		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		
		//组请求包
		String packageBuf=new String();
		
		int offset=0;
		
		//应用标识
		packageBuf+=appID;
		offset+=appID.length();
		
		//功能代码
		packageBuf+="000015041";
		offset+=9;
		
		//域个数
		packageBuf+=fldPack.printCStyle(3, 7);
		// The field count takes 3 characters. Here it is 7: designID, nodeID, keyModelID,
		// digestMode, signData, codingMode and sign.
		offset+=3;
		
		//设计方标识
		String tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//节点ID
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//证书模板ID
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//摘要算法标识
		String strDigestMode=String.valueOf(digestMode);
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigestMode, strDigestMode, strDigestMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//签名的数据
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSignData, signData, signData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//编码方式
		//0-无
		//1-标准Base64
		//2-url安全Base64
		String strBase64Mode=String.valueOf(base64Mode);
		tmpBuf=fldPack.putFldIntoStr("codingMode", strBase64Mode, strBase64Mode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		
		//数据签名
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSign, sign, sign.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//组请求包结束
		
		//向加密机发送请求包，并返回接收到的响应包
		byte[] bitPackageBuf=new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		//启用新的连接
		HisuCommWithHsm comm = null;
		// A new connection object is built on every call; loadConfigType 1 uses the
		// ResourceBundle, 2 a single host, 3 several hosts, and any other value, including the
		// default 0, the config file name.
		if (this.loadConfigType==1) {
			//根据配置对象进行加载
			 comm = new HisuCommWithHsm(this.resourceBundle);
		}else if(this.loadConfigType==2){
			//配置项
			 comm = new HisuCommWithHsm(ip, port,hsmMsgLen,connTimeOut, connNum, connType);
		} else if(this.loadConfigType==3){
			//多个加密机
			comm = new HisuCommWithHsm(this.ipArray, this.portArray,this.hsmMsgLenArray,this.ipArray.length,connTimeOut, connNum, connType);
		}else {
			//根据配置文件名进行加载
			 comm = new HisuCommWithHsm(confFile);
		}
		
		MyTcpIPResult ret=comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}

	//数据加签
	public HisuTSSCAPIResult universallyGenSignBySpecVK(String designID,String nodeID,String keyModelID,int digestMode,int base64Mode,byte[] signData,int lenOfSignData)throws Exception{
		// Passes preDealMode 0 and an empty userID, which sends 7 fields and signs the data
		// without a local digest.
		return universallyGenSignBySpecVK(designID,nodeID,keyModelID,digestMode,base64Mode,0,"",signData,lenOfSignData);
	}
	
	//数据加签
	public HisuTSSCAPIResult universallyGenSignBySpecVK(String designID,String nodeID,String keyModelID,int digestMode,int base64Mode,int preDealMode,String userID,byte[] signData,int lenOfSignData)throws Exception{
		//响应对象
		HisuTSSCAPIResult result=new HisuTSSCAPIResult();

		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		
		//组请求包
		String packageBuf=new String();
		
		int offset=0;
		
		//应用标识
		packageBuf+=appID;
		offset+=appID.length();
		
		//功能代码
		packageBuf+="000015031";
		offset+=9;
		
		//域个数，带用户ID时多一个域
		if((userID!=null) && (userID.length()>0)) {
			packageBuf+=fldPack.printCStyle(3, 8);
		}else {
			packageBuf+=fldPack.printCStyle(3, 7);
		}
		offset+=3;
		
		//设计方标识
		String tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//节点ID
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//证书模板ID
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//摘要算法标识
		String strDigestMode=String.valueOf(digestMode);
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigestMode, strDigestMode, strDigestMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//返回签名的编码方式，总是发送0，编码在本地进行
		String strBase64Mode=String.valueOf(0);
		tmpBuf=fldPack.putFldIntoStr("codingMode", strBase64Mode, strBase64Mode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// The userID field is written under the same test that raised the field count to 8, so the
		// two conditions must stay identical.
		if((userID!=null) && (userID.length()>0)) {
			//签名用户ID
			tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUserID, userID, userID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf+=tmpBuf;
			offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}

		//签名的数据
		byte[] bitSignData;
		if(preDealMode==1) {
			//先对原文做摘要
			if(digestMode==1){
				String SHA1=HashArithmetic.SHA1(signData);
				bitSignData=HisuStrFunGrp.aschex_to_bcdhex(SHA1);
			}else if (digestMode==6) {
				String SHA256=HashArithmetic.SHA256(signData);
				bitSignData=HisuStrFunGrp.aschex_to_bcdhex(SHA256);
			}else if (digestMode==2) {
				//国密SM3
				String SM3=HashArithmetic.SM3(signData);
				bitSignData=HisuStrFunGrp.aschex_to_bcdhex(SM3);
			}else {
				//国密SM3
				String SM3=HashArithmetic.SM3(signData);
				bitSignData=HisuStrFunGrp.aschex_to_bcdhex(SM3);
			}
		}else {
			//原文不做预处理
			bitSignData=new byte[signData.length];
			System.arraycopy(signData, 0, bitSignData, 0, signData.length);
		}
		
		//需签名的数据不小于1984字节时，对其做摘要处理
		new HisuAPIUtil();
		// Data under 1984 bytes goes as a raw binary signData field appended after the text part,
		// with digestFlag 0; from 1984 bytes on, a hex digest text is sent in its place with
		// digestFlag 1 and no binary field.
		if(bitSignData.length<1984) {
			String tmp="0";
			//摘要标志
			tmpBuf=fldPack.putFldIntoStr("digestFlag", tmp, tmp.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf+=tmpBuf;
			offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}else {
			//对需签名数据做摘要处理
			String tmp="1";
			tmpBuf=fldPack.putFldIntoStr("digestFlag", tmp, tmp.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf+=tmpBuf;
			offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			//下载公钥
			HisuTSSCAPIResult pkret=downRSAKey(designID, nodeID,keyModelID);
			String keyAlg=pkret.getKeyAlg();
			String PK=pkret.getKeyValue();
			//RSA、SM2
			if(keyAlg.equals("0")) {
				if(digestMode==1){
					String SHA1=HashArithmetic.SHA1(bitSignData);
					tmpBuf=fldPack.putFldIntoStr("signData", SHA1, SHA1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
					packageBuf+=tmpBuf;
					offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				}else if (digestMode==6) {
					String SHA256=HashArithmetic.SHA256(bitSignData);
					tmpBuf=fldPack.putFldIntoStr("signData", SHA256, SHA256.getBytes(HisuDataCharacterSet.getCharSetName()).length);
					packageBuf+=tmpBuf;
					offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				}else {
					//其他摘要算法以SHA-1替代
					String SHA1=HashArithmetic.SHA1(bitSignData);
					tmpBuf=fldPack.putFldIntoStr("signData", SHA1, SHA1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
					packageBuf+=tmpBuf;
					offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				}
			}else if(keyAlg.equals("1")) {
				//SM2，公钥参与SM3摘要
				String sm3=HashArithmetic.SM3(bitSignData,PK);
				tmpBuf=fldPack.putFldIntoStr("signData", sm3, sm3.getBytes(HisuDataCharacterSet.getCharSetName()).length);
				packageBuf+=tmpBuf;
				offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			}
		}
		
		byte[] bitPackageBuf;
		
		//组请求包结束
		if(bitSignData.length<1984){
			// The binary field is copied after the GBK-encoded text, so it must stay the last
			// field written.
			byte[] tmpBitBuf=fldPack.putBitFldIntoStr("signData", bitSignData, bitSignData.length);
			offset+=tmpBitBuf.length;
			bitPackageBuf=new byte[packageBuf.getBytes("GBK").length+tmpBitBuf.length];
			System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
			System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes("GBK").length, tmpBitBuf.length);
		}else{
			bitPackageBuf=new byte[packageBuf.getBytes("GBK").length];
			System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		}
		
		//向加密机发送请求包，并返回接收到的响应包
		
		//启用新的连接
		HisuCommWithHsm comm = null;
		if (this.loadConfigType==1) {
			//根据配置对象进行加载
			 comm = new HisuCommWithHsm(this.resourceBundle);
		}else if(this.loadConfigType==2){
			//配置项
			 comm = new HisuCommWithHsm(ip, port,hsmMsgLen,connTimeOut, connNum, connType);
		} else if(this.loadConfigType==3){
			//多个加密机
			comm = new HisuCommWithHsm(this.ipArray, this.portArray,this.hsmMsgLenArray,this.ipArray.length,connTimeOut, connNum, connType);
		}else {
			//根据配置文件名进行加载
			 comm = new HisuCommWithHsm(confFile);
		}
		
		MyTcpIPResult ret=comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		

		
		// The signature is read only on a positive return code, while errCode and errMsg are set
		// on every path.
		if(ret.getRetCode()>0){
			String sign = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagSign);
			// The hex signature is turned into bytes before encoding, e.g. "0A1B" becomes 0x0A
			// 0x1B and then "Chs="; any base64Mode other than 1 or 2 returns the hex text as
			// received.
			if (base64Mode==1) {
				//标准BASE64编码
				Base64 base64 = new Base64(); 
				String tmp = new String(base64.encode(HisuStrFunGrp.aschex_to_bcdhex(sign))); 
				result.setSign(tmp);
			}else if(base64Mode==2){
				//URL安全方式编码的BASE64编码时使用
				org.apache.commons.codec.binary.Base64 base64 = new org.apache.commons.codec.binary.Base64(); 
				String tmp = new String(base64.encodeBase64URLSafeString(HisuStrFunGrp.aschex_to_bcdhex(sign))); 
				result.setSign(tmp);
			} else{
				result.setSign(sign);
			}
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	
	//验签
	public HisuTSSCAPIResult universallyVerifySignBySpecPK(String designID,String nodeID,String keyModelID,int digestMode,int base64Mode,byte[] signData,int lenOfSignData,String sign)throws Exception{
		// Passes preDealMode 0 and an empty userID to the full overload.
		return universallyVerifySignBySpecPK(designID, nodeID, keyModelID, digestMode, base64Mode,0,"", signData, lenOfSignData, sign);
	}
	

}
