package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.api.softwareAlgorithm.HisuDesFunGrp;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuLog;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.HisuStrFunGrp;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

public class HisuTSSCAPI {
    private static HisuLog logger = new HisuLog(HisuTSSCAPI.class);
    private String confFile;
    private ResourceBundle resourceBundle;
    private String appID;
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

    /* 根据签名证书DN获取证书公钥
     * tssc提供的接口。
     */
    public HisuTSSCAPIResult tsscWSTAPIGetCerPK(String signCertDN) throws Exception {
        HisuTSSCAPIResult result = new HisuTSSCAPIResult();
        
        HisuServiceFldPack fldPack = new HisuServiceFldPack();
        String packageBuf = new String();

        int offset = 0;
        
        //包中加入appID
        packageBuf += appID;
        offset += appID.length();
        // 功能代码
        packageBuf += "000080291";
        offset += 9;
    
        packageBuf += fldPack.printCStyle(3, 1);
        offset += 3;
        String tmpBuf = fldPack.putFldIntoStr("signCertDN", signCertDN, signCertDN.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
        System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
        HisuCommWithHsm comm = null;
        if( this.loadConfigType == 1 ){
            comm = new HisuCommWithHsm(this.resourceBundle);
        }else if( this.loadConfigType == 2 ) {
            comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
        }else if( this.loadConfigType == 3 ){
            comm = new HisuCommWithHsm(this.ipArray,this.portArray,this.hsmMsgLenArray,this.ipArray.length,this.connTimeOut,this.connNum,this.connType);
        }else {
            comm = new HisuCommWithHsm(this.confFile);
        }
        MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
        if (ret.getRetCode() > 0) {
            //返回报文解释
            //公钥
            String keyValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "keyValue");
            result.setKeyValue(keyValue);
        }

        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());
        return result;
    }
    
	/*
	 * 根据原密钥与新密钥标识请求加密机，返回密钥值与校验值
	 * tssc提供的接口。 
	 * */
	public HisuTSSCAPIResult tsscGenKeyZGBank(
			//1、原密钥
			String designID,
			String nodeID,
			String keyModelID,
			//2、新密钥
			String designID01, 
			String nodeID01,
			String keyModelID01) throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();

		int offset = 0;
	
		//包中加入appID
		packageBuf += appID;
		offset += appID.length();
		// 功能代码
		packageBuf += "000080331";
		offset += 9;
	
		packageBuf += fldPack.printCStyle(3, 6);
		offset += 3;
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01, designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01, nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01, keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
        System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
        HisuCommWithHsm comm = null;
        if( this.loadConfigType == 1 ){
            comm = new HisuCommWithHsm(this.resourceBundle);
        }else if( this.loadConfigType == 2 ) {
            comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
        }else if( this.loadConfigType == 3 ){
            comm = new HisuCommWithHsm(this.ipArray,this.portArray,this.hsmMsgLenArray,this.ipArray.length,this.connTimeOut,this.connNum,this.connType);
        }else {
            comm = new HisuCommWithHsm(this.confFile);
        }
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		if (ret.getRetCode() > 0) {
			//返回报文解释
			//keyvalue
			String keyValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagKeyValue);
			result.setKeyValue(keyValue);
			
			//checkValue
			String checkValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCheckValue);
			result.setCheckValue(checkValue);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
    
	/*
     * 传入账号与PIN密文，由加密机转加密，返回目标密文
     * 
     * */
	public HisuTSSCAPIResult transPinBlockFromZPKToPKZGBank(
			//1、原密钥ZPK
            String designID,
            String nodeID,
            String keyModelID,
            //2、新密钥
            String designID01, 
            String nodeID01,
            String keyModelID01,
            //3、账号和密码字段
            String accNo, //用户主账号
            String ciperPin) throws Exception {
				HisuTSSCAPIResult result = new HisuTSSCAPIResult();
				
				HisuServiceFldPack fldPack = new HisuServiceFldPack();
				String packageBuf = new String();

				int offset = 0;
				
				//包中加入appID
				packageBuf += appID;
				offset += appID.length();
				// 功能代码
				packageBuf += "000080371";
				offset += 9;
			
				packageBuf += fldPack.printCStyle(3, 8);
				offset += 3;
				String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
				packageBuf += tmpBuf;
				offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
				packageBuf += tmpBuf;
				offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
				packageBuf += tmpBuf;
				offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01, designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
				packageBuf += tmpBuf;
				offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01, nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
				packageBuf += tmpBuf;
				offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01, keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
				packageBuf += tmpBuf;
				offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo, accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
				packageBuf += tmpBuf;
				offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCiperPin, ciperPin, ciperPin.getBytes(HisuDataCharacterSet.getCharSetName()).length);
				packageBuf += tmpBuf;
				offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		        System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
		        HisuCommWithHsm comm = null;
		        if( this.loadConfigType == 1 ){
		            comm = new HisuCommWithHsm(this.resourceBundle);
		        }else if( this.loadConfigType == 2 ) {
		            comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		        }else if( this.loadConfigType == 3 ){
		            comm = new HisuCommWithHsm(this.ipArray,this.portArray,this.hsmMsgLenArray,this.ipArray.length,this.connTimeOut,this.connNum,this.connType);
		        }else {
		            comm = new HisuCommWithHsm(this.confFile);
		        }
				MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
				if (ret.getRetCode() > 0) {
					//返回报文解释
					String dstCipherText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagDstCipherText);
					result.setDstCipherText(dstCipherText);
				}

				result.setErrCode(ret.getRetCode());
				result.setErrMsg(ret.getRetErrMsg());
				return result;
			}
    
    /**
     * 明文pin与日期传入，pin格式化后加密，由加密机生成密文PIN
     */
	public HisuTSSCAPIResult calculateciperPinByOldHostZGBank(String plainPIN, String date) throws Exception {
        HisuTSSCAPIResult result = new HisuTSSCAPIResult();
        
        HisuServiceFldPack fldPack = new HisuServiceFldPack();
        String packageBuf = new String();
        
        int offset = 0;
        
        //包中加入appID
        packageBuf += appID;
        offset += appID.length();
        // 功能代码
        packageBuf += "000080381";
        offset += 9;
     
        packageBuf += fldPack.printCStyle(3, 2);
        offset += 3;
        if(plainPIN.length() > 12 || plainPIN.length() < 4) {
            logger.error("密码明文长度[" + plainPIN.length() + "]不是[4~12]位！！");
            result.setErrCode(-1);
            result.setErrMsg("密码明文长度错误");
            return result;
        }

        if (HisuStrFunGrp.isNumeric(plainPIN)== false) {

            logger.error("密码明文必须为全数字！！");
            result.setErrCode(-2);
            result.setErrMsg("密码明文不是全数字");
            return result;
            }

        // 日期长度验证
        if (date.length() != 8){
            logger.error("日期长度[" + date.length() + "]不是[8]位！！");
            result.setErrCode(-1);
            result.setErrMsg("日期长度错误");
            return result;
        }

        if (HisuStrFunGrp.isNumeric(date)== false) {

            logger.error("日期必须为全数字！！");
            result.setErrCode(-2);
            result.setErrMsg("日期不是全数字");
            return result;
            }

        //key=0123456789ABCDEF3838383838383838
        String keyLeftHalf = "0123456789ABCDEF";
        String keyRightHalf = "3838383838383838";
        String key = keyLeftHalf+keyRightHalf;
        
        //格式化PIN：两位长度 + PIN明文 + 填充'0'
        String F = "0000000000000000";
        
        String tmpPIN = String.format("%02d",plainPIN.length()) + plainPIN + F.substring(14-plainPIN.length());
        String desPin = HisuDesFunGrp.DES_3(tmpPIN, key, 0);
        
        String tmpBuf = fldPack.putFldIntoStr("desPin", desPin, desPin.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr("date", date, date.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
        System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
        HisuCommWithHsm comm = null;
        if( this.loadConfigType == 1 ){
            comm = new HisuCommWithHsm(this.resourceBundle);
        }else if( this.loadConfigType == 2 ) {
            comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
        }else if( this.loadConfigType == 3 ){
            comm = new HisuCommWithHsm(this.ipArray,this.portArray,this.hsmMsgLenArray,this.ipArray.length,this.connTimeOut,this.connNum,this.connType);
        }else {
            comm = new HisuCommWithHsm(this.confFile);
        }
        MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
        if (ret.getRetCode() > 0) {
            //返回报文解释
            //密文PIN
            String ciperPin = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCiperPin);
            result.setCiperPin(ciperPin);
        }
        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());
        return result;
    }
    
}
