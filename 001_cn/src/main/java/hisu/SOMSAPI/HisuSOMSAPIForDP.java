/*
 * Packs each public method's arguments into one tagged-field request string, sends it to the
 * encryption server, and copies the named reply fields into a HisuSOMSAPIResultForDP. Every
 * request method follows the same order: append appID, a nine-character literal unique to that
 * operation and a field count, then one putFldIntoStr block per field, then one exchange through
 * HisuCommWithHsmIn2BytesLen. The four public fields set by the constructor are the only state
 * shared between calls, and each method reads them again when it runs, so changing them affects
 * later calls. A positive return code is taken as success and is also passed as the length to
 * readFldFromStr; whatever the code, the error code and message are always copied into the result.
 * main is a manual driver that makes one verify-value request.
 */
package hisu.SOMSAPI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import cn.landaria.connPool.commons.HisuDataCharacterSet;

/**
 * Instances hold only connection settings; each request method creates its own HisuServiceFldPack,
 * request buffer and HisuCommWithHsm, so nothing built for one request is reused by the next.
 */
public class HisuSOMSAPIForDP
{
	// dp(data preparation,数据准备)专用API
	public String  			serverIP;		// 加密服务器或加密机平台地址
	public int      	    serverPort;		// 加密服务器或加密机平台端口
	/**
	 * Passed unchanged as the fourth HisuCommWithHsm constructor argument on each request; this
	 * class does no timing of its own.
	 */
	public int      		timeOut;		// TCP通讯超时时间
	/**
	 * Every request begins with this value, followed directly by the operation literal, with no
	 * separator or length prefix written here.
	 */
	public String    		appID;		    // 接入的客户应用代码
	
    /**
     * The log category is the literal file name string rather than a Class object.
     */
    private static Log logger          = LogFactory.getLog("HisuSOMSAPIForDP.java");

	/**
	 * 构造函数
	 * @param  String      ip:加密服务器或加密机平台地址
	 * @param  int         port:加密服务器或加密机平台端口
	 * @param  int         timeout:TCP通讯超时时间
	 * @param  String      appID:应用ID
	 */
 	public HisuSOMSAPIForDP(String ip, int port,int timeout,String appID)
	{
 		// Values are stored as given, with no checks; no connection is made until a request method
 		// runs, and each run builds its own connection from whatever these fields hold at that
 		// moment.
 		this.serverIP     = ip;
 		this.serverPort   = port;		
 		this.timeOut      = timeout;
 		this.appID        = appID;
	}

	/**
	 * 生成IC卡定制应用密钥
	 * @param  String  designIDIn        :发卡机构代码
	 * @param  String  nodeIDIn          :密钥节点号
	 * @param  String  keyModelIDIn      :密钥名称
	 * @param  String  keyIndexIn        :密钥索引
	 * @param  String  designIDKEKIn     :KEK所属机构代码
	 * @param  String  nodeIDKEKIn       :KEK密钥节点号
	 * @param  String  keyModelIDKEKIn   :KEK密钥名称
	 * @param  String  keyIndexKEKIn     :KEK密钥索引
	 * @param  String  buCardUDKGeneIn   :UDK基数
	 * @param  int     encModeIn         :密钥密文格式
	 * @return HisuSOMSAPIResultForDP
	 */
	public HisuSOMSAPIResultForDP HisuGenICCUDKs(String designIDIn,
	                                             String nodeIDIn,
	                                             String keyModelIDIn,
	                                             String keyIndexIn,
	                                             String designIDKEKIn,
	                                             String nodeIDKEKIn,
	                                             String keyModelIDKEKIn,
	                                             String keyIndexKEKIn,
	                                             String buCardUDKGeneIn,
	                                             int    encModeIn)
	throws Exception
	{
		// The result starts empty; its data fields are filled only on a positive return code, but
		// its error code and message are set on every path that returns normally.
		HisuSOMSAPIResultForDP result = new HisuSOMSAPIResultForDP();
		HisuServiceFldPack  fldPack           = new HisuServiceFldPack();
		
		String strEncMode                 = new String();
		String packageBuf                 = new String(); // 组交易包的缓冲区
		String tmpBuf                     = null; 
		
		// Header order is fixed: appID, then this operation's nine-character literal, then the
		// field count, then the fields. Every other method follows this same sequence, differing
		// only in the literal, the count and the fields.
		packageBuf += this.appID;
		packageBuf += "000002111";
		// The count written here must equal the number of putFldIntoStr calls below: four
		// target-key fields, four KEK fields, the UDK base and the mode make 10. Adding or
		// dropping a field means changing this number too.
		packageBuf += fldPack.printCStyle(3, 10);                    // 固定10域
			
		// The length argument is the byte count in the HisuDataCharacterSet charset, not
		// String.length(). A six-character Chinese node name like the one main uses becomes 12
		// bytes in a two-byte encoding such as GBK. A null argument makes getBytes throw
		// NullPointerException before anything is sent. An unknown charset name raises
		// UnsupportedEncodingException.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designIDIn,designIDIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;

		tmpBuf      = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeIDIn,nodeIDIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;			
		
		tmpBuf      = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,keyModelIDIn,keyModelIDIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
				
		tmpBuf      = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex,keyIndexIn,keyIndexIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		
		// The 01-suffixed tags carry the second key's identifiers, which here are the KEK
		// arguments. They reuse the same tag family as the first key, so the two sets of four must
		// not be swapped.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01,designIDKEKIn,designIDKEKIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;

		tmpBuf      = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01,nodeIDKEKIn,nodeIDKEKIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;

		tmpBuf      = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01,keyModelIDKEKIn,keyModelIDKEKIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;

		tmpBuf      = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex01,keyIndexKEKIn,keyIndexKEKIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;

		// The UDK base is packed as the caller gives it; no length or format check is made before
		// sending.
		tmpBuf      = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUDKGene,buCardUDKGeneIn,buCardUDKGeneIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;

		// The int mode is turned into text with printCStyle, using a width argument of 1. The
		// length passed on is then measured from that text, like the string fields.
		strEncMode  = fldPack.printCStyle(1, encModeIn);
		tmpBuf      = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode,strEncMode,strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		
		//交互服务器
		HisuCommWithHsm comm = new HisuCommWithHsm(serverIP, serverPort, -1, timeOut);
		// The connection object is rebuilt from the current serverIP, serverPort and timeOut each
		// time, with a fixed -1 as its third argument. The returned MyTcpIPResult supplies the
		// code, the reply string and the error message used below.
		MyTcpIPResult   ret  = comm.HisuCommWithHsmIn2BytesLen(packageBuf);

		// Only a code above zero counts as success, and that same code is given to readFldFromStr
		// as its length argument. On zero or a negative code, no reply field is read and
		// keyValueByKEK and checkValue stay unset.
		if (ret.GetRetCode() > 0)
		{
		    // Two reply tags are read from the same reply string: the key under KeyValueByKey and
		    // the check value.
		    String keyValueByKEK       = fldPack.readFldFromStr(ret.GetRetStr(),ret.GetRetCode(),HisuServiceFldTagDef.conPackFldTagKeyValueByKey);
		    result.SetKeyValueByKEK(keyValueByKEK);
		    String checkValue          = fldPack.readFldFromStr(ret.GetRetStr(),ret.GetRetCode(),HisuServiceFldTagDef.conPackFldTagCheckValue);
		    result.SetCheckValue(checkValue); 
		}
            
        // Set unconditionally, so callers tell success from failure by errCode > 0, the same test
        // applied above.
        result.SetErrCode(ret.GetRetCode());
        result.SetErrMsg(ret.GetRetErrMsg());    		  
		return (result);
	} // end of HisuGenICCUDKs 

	/**
	 * 获取发卡行证书
	 * @param  String  designIDIn        :发卡机构代码
	 * @param  String  nodeIDIn          :密钥节点号
	 * @param  String  keyModelIDIn      :密钥名称
	 * @param  String  keyIndexIn        :密钥索引
	 * @return HisuSOMSAPIResultForDP
	 */
	public HisuSOMSAPIResultForDP HisuGetIssueBankCertification(String designIDIn,
	                                                            String nodeIDIn,
	                                                            String keyModelIDIn,
	                                                            String keyIndexIn)
	throws Exception
	{
		// Same request pattern as HisuGenICCUDKs, but with only the four identifiers of one key
		// and no KEK or mode.
		HisuSOMSAPIResultForDP result = new HisuSOMSAPIResultForDP();
		HisuServiceFldPack fldPack    = new HisuServiceFldPack();
		
		String       packageBuf      = new String(); // 组交易包的缓冲区
		int          offset          = 0;
		String       tmpBuf          = null; 
		
		// offset adds up the request size as it grows. Its header part is appID's character count,
		// plus 9 for the operation literal, plus 3 for the count. Fields are then added as their
		// byte lengths in the configured charset.
		packageBuf += this.appID;						 offset += this.appID.length();
		packageBuf += "000001121";
		offset     += 9;
		// Four fields follow: design ID, node ID, key name and key index.
		packageBuf += fldPack.printCStyle(3, 4);     offset +=3;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designIDIn,designIDIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		// Each field's size is measured on the packed text in the same charset used for the inner
		// length, so offset and the field lengths count the same units.
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 
				
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeIDIn,nodeIDIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,keyModelIDIn,keyModelIDIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex,keyIndexIn,keyIndexIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

		//交互服务器
		HisuCommWithHsm comm = new HisuCommWithHsm(serverIP, serverPort, -1, timeOut);
		// One exchange per call; nothing is retried here, so a failed exchange is reported only
		// through the result's code and message.
		MyTcpIPResult   ret  = comm.HisuCommWithHsmIn2BytesLen(packageBuf);
         
		// On success, four tags are copied: certificate data, IndexOfCFCAVK, the public-key
		// exponent and RemainPK. Result members filled by other operations, such as the key value
		// or cipher text, stay unset.
		if (ret.GetRetCode() > 0)
		{
            String certData         = fldPack.readFldFromStr(ret.GetRetStr(),ret.GetRetCode(),HisuServiceFldTagDef.conPackFldTagCertData);
            result.SetCertData(certData);
            String indexOfCFCAVK    = fldPack.readFldFromStr(ret.GetRetStr(),ret.GetRetCode(),HisuServiceFldTagDef.conPackFldTagIndexOfCFCAVK);
            result.SetIndexOfCFCAVK(indexOfCFCAVK);
            String exponentOfPK     = fldPack.readFldFromStr(ret.GetRetStr(),ret.GetRetCode(),HisuServiceFldTagDef.conPackFldTagExponentOfPK);
            result.SetExponentOfPK(exponentOfPK);
            String remainPK         = fldPack.readFldFromStr(ret.GetRetStr(),ret.GetRetCode(),HisuServiceFldTagDef.conPackFldTagRemainPK);
            result.SetRemainPK(remainPK);
		}
            
        // Copied even on success, so the message is whatever the transport result reports for that
        // call.
        result.SetErrCode(ret.GetRetCode());
        result.SetErrMsg(ret.GetRetErrMsg());   
  		return (result);
	} // end of HisuGetIssueBankCertification

	/**
	 * 生成IC卡不对称密钥
	 * @param  String  designIDIn        :发卡机构代码
	 * @param  String  keyModelIDIn      :密钥名称
	 * @param  String  lenOfVKIn         :私钥长度
	 * @param  String  designIDKEKIn     :KEK所属机构代码
	 * @param  String  nodeIDKEKIn       :KEK密钥节点号
	 * @param  String  keyModelIDKEKIn   :KEK密钥名称
	 * @param  String  keyIndexKEKIn     :KEK密钥索引
	 * @param  int     encModeIn         :密钥密文格式
	 * @return HisuSOMSAPIResultForDP
	 */
	public HisuSOMSAPIResultForDP HisuGenICCRSA(String designIDIn,
	                                            String keyModelIDIn,
	                                            String lenOfVKIn,
	                                            String designIDKEKIn,        
	                                            String nodeIDKEKIn,            
	                                            String keyModelIDKEKIn,      
	                                            String keyIndexKEKIn,      
                                                int    encModeIn)
	throws Exception
	{
		// Follows the same build-send-read sequence, with eight request fields and eight reply
		// fields.
		HisuSOMSAPIResultForDP result = new HisuSOMSAPIResultForDP();
		HisuServiceFldPack  fldPack           = new HisuServiceFldPack();
		
		String strEncMode                 = new String();
		String packageBuf                 = new String(); // 组交易包的缓冲区
		int          offset               = 0;
		String       tmpBuf               = null; 
		
		// The literal differs from the other methods only in its digits; offset again reserves 9
		// for it.
		packageBuf += this.appID;						offset += this.appID.length();
		packageBuf += "000002131";
		offset     += 9;
		// Eight fields are sent: design ID, key name and length for the new key pair, without its
		// node ID or index, then the four KEK fields and the mode.
		packageBuf += fldPack.printCStyle(3, 8);     offset +=3;
			
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designIDIn,designIDIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 
				
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,keyModelIDIn,keyModelIDIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

		// lenOfVKIn is a String and is packed as given under the LenOfRSA tag; no numeric check is
		// made here, so an unsuitable value is left for the server to reject.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagLenOfRSA,lenOfVKIn,lenOfVKIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 
		
		// KEK identifiers use the 01-suffixed tags, the same four as in HisuGenICCUDKs and
		// HisuExpKMU.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01,designIDKEKIn,designIDKEKIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

		tmpBuf      = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01,nodeIDKEKIn,nodeIDKEKIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01,keyModelIDKEKIn,keyModelIDKEKIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex01,keyIndexKEKIn,keyIndexKEKIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

		// The mode is formatted the same way as in HisuGenICCUDKs and goes last in this request.
		strEncMode  = fldPack.printCStyle(1, encModeIn);		
		tmpBuf      = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode,strEncMode,strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//交互服务器
		HisuCommWithHsm comm = new HisuCommWithHsm(serverIP, serverPort, -1, timeOut);
		MyTcpIPResult   ret  = comm.HisuCommWithHsmIn2BytesLen(packageBuf);

		// Eight tags are read one by one from the same reply: DOfVK, POfVK, QOfVK, Dmp1OfVK,
		// Dmq1OfVK, IqmpOfVK, PKByDER and ExponentOfPK. On a non-positive code, none of them is
		// set.
		if (ret.GetRetCode() > 0)
		{
            String dOfVK            = fldPack.readFldFromStr(ret.GetRetStr(),ret.GetRetCode(),HisuServiceFldTagDef.conPackFldTagDOfVK);
            result.SetDOfVK(dOfVK);
            String pOfVK            = fldPack.readFldFromStr(ret.GetRetStr(),ret.GetRetCode(),HisuServiceFldTagDef.conPackFldTagPOfVK);
            result.SetPOfVK(pOfVK);
    		String qOfVK            = fldPack.readFldFromStr(ret.GetRetStr(),ret.GetRetCode(),HisuServiceFldTagDef.conPackFldTagQOfVK);
            result.SetQOfVK(qOfVK);
            String dmp1OfVK         = fldPack.readFldFromStr(ret.GetRetStr(),ret.GetRetCode(),HisuServiceFldTagDef.conPackFldTagDmp1OfVK);
            result.SetDmp1OfVK(dmp1OfVK);
            String dmq1OfVK         = fldPack.readFldFromStr(ret.GetRetStr(),ret.GetRetCode(),HisuServiceFldTagDef.conPackFldTagDmq1OfVK);
            result.SetDmq1OfVK(dmq1OfVK);
            String iqmpOfVK         = fldPack.readFldFromStr(ret.GetRetStr(),ret.GetRetCode(),HisuServiceFldTagDef.conPackFldTagIqmpOfVK);
            result.SetIqmpOfVK(iqmpOfVK);
            String PKByDER          = fldPack.readFldFromStr(ret.GetRetStr(),ret.GetRetCode(),HisuServiceFldTagDef.conPackFldTagPKByDER);
            // PKByDER is read under the same conPackFldTagPKByDER tag that
            // HisuGenICCCertAndStaticData sends its PKByDERIn argument under.
            result.SetPKByDER(PKByDER);
            String exponentOfPK     = fldPack.readFldFromStr(ret.GetRetStr(),ret.GetRetCode(),HisuServiceFldTagDef.conPackFldTagExponentOfPK);
            result.SetExponentOfPK(exponentOfPK);
		}
            
        result.SetErrCode(ret.GetRetCode());
        result.SetErrMsg(ret.GetRetErrMsg());  
  		return (result);
	} //end of HisuGenICCRSA 

	/**
	 * 生成IC卡证书和静态数据
	 * @param  String  designIDIn        :发卡机构代码
	 * @param  String  nodeIDIn          :密钥节点号
 	 * @param  String  keyModelIDIn      :密钥名称
	 * @param  String  keyIndexIn        :密钥索引
	 * @param  String  designIDCAIn      :CA密钥所属机构代码
	 * @param  String  keyModelIDCAIn    :CA密钥名称
 	 * @param  String  accNoIn           :账号
	 * @param  String  PKByDERIn         :DER编码的公钥
	 * @param  String  staticDataIn      :静态数据
	 * @param  String  certFormatIn      :证书格式
	 * @param  String  certExpiresIn     :证书有效期
	 * @param  String  certVerifyCodeIn  :证书验证码
	 * @return HisuSOMSAPIResultForDP
	 */
	public HisuSOMSAPIResultForDP HisuGenICCCertAndStaticData(String  designIDIn,
	                                                          String  nodeIDIn,
	                                                          String  keyModelIDIn,
	                                                          String  keyIndexIn,
	                                                          String  designIDCAIn,
	                                                          String  keyModelIDCAIn,
	                                                          String  accNoIn,
	                                                          String  PKByDERIn,
	                                                          String  staticDataIn,
	                                                          String  certFormatIn,
	                                                          String  certExpiresIn,
	                                                          String  certVerifyCodeIn)
	throws Exception
	{
		// Builds a twelve-field request around one key, a second key named by design ID and key
		// name only, and the card data to certify.
		HisuSOMSAPIResultForDP result = new HisuSOMSAPIResultForDP();
		HisuServiceFldPack  fldPack           = new HisuServiceFldPack();
		
		String packageBuf                 = new String(); // 组交易包的缓冲区
		int          offset               = 0;
		String       tmpBuf               = null; 
		
		packageBuf += this.appID;						offset += this.appID.length();
		packageBuf += "000002141";
		offset     += 9;
		// Twelve fields: four for the first key, two 01 fields, then account number, DER public
		// key, static data, certificate format, expiry and verify code.
		packageBuf += fldPack.printCStyle(3, 12);    offset +=3;
			
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designIDIn,designIDIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 
				
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeIDIn,nodeIDIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,keyModelIDIn,keyModelIDIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex,keyIndexIn,keyIndexIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

		// Only the 01 design ID and key name are sent for the CA key; unlike the KEK in other
		// methods, no 01 node ID or index goes with them.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01,designIDCAIn,designIDCAIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01,keyModelIDCAIn,keyModelIDCAIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 
		  
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo,accNoIn,accNoIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

		// Sent under the same PKByDER tag that HisuGenICCRSA reads its reply from, so that
		// method's output can be passed here unchanged.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPKByDER,PKByDERIn,PKByDERIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

		// Static data is packed as one field, and its length is counted in charset bytes like
		// every other field.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagStaticData,staticDataIn,staticDataIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// The format, expiry and verify code are Strings passed through without parsing; their
		// order here only has to keep the count at 12.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCertFormat, certFormatIn,certFormatIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCertExpires,certExpiresIn,certExpiresIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCertVerifyCode,certVerifyCodeIn,certVerifyCodeIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//交互服务器
		HisuCommWithHsm comm = new HisuCommWithHsm(serverIP, serverPort, -1, timeOut);
		MyTcpIPResult   ret  = comm.HisuCommWithHsmIn2BytesLen(packageBuf);

		// Three tags are copied on success. RemainPK is the same tag HisuGetIssueBankCertification
		// reads, so both fill the same result member.
		if (ret.GetRetCode() > 0)
		{
            String certData         = fldPack.readFldFromStr(ret.GetRetStr(),ret.GetRetCode(),HisuServiceFldTagDef.conPackFldTagCertData);
            result.SetCertData(certData);
            String staticDataByVK   = fldPack.readFldFromStr(ret.GetRetStr(),ret.GetRetCode(),HisuServiceFldTagDef.conPackFldTagStaticDataByVK);
            result.SetStaticDataByVK(staticDataByVK);
            String remainPK         = fldPack.readFldFromStr(ret.GetRetStr(),ret.GetRetCode(),HisuServiceFldTagDef.conPackFldTagRemainPK);
            result.SetRemainPK(remainPK);
		}
            
        result.SetErrCode(ret.GetRetCode());
        result.SetErrMsg(ret.GetRetErrMsg());   
  		return result;
	} // end of HisuGenICCCertAndStaticData 

	/**
	 * 使用密钥A解密数据然后用密钥B加密数据
	 * @param  String  designIDAIn       :密钥A所属机构
 	 * @param  String  nodeIDAIn         :密钥A所属节点
	 * @param  String  keyModelIDAIn     :密钥A名称
	 * @param  String  keyIndexAIn       :密钥A索引
 	 * @param  String  designIDBIn       :密钥B所属机构
 	 * @param  String  nodeIDBIn         :密钥B所属节点
	 * @param  String  keyModelIDBIn     :密钥B名称
	 * @param  String  keyIndexBIn       :密钥B索引
 	 * @param  int     srcModeIn         :源数据加密密钥模式
	 * @param  int     dstModeIn         :目标数据加密密钥模式
	 * @param  String  initDataIn        :向量(为null时不上送)
	 * @param  String  srcAEncDataIn     :源密文数据
	 * @return HisuSOMSAPIResultForDP
	 */
	public HisuSOMSAPIResultForDP HisuEncryptDataFromKeyAToKeyB(String designIDAIn,
			                                                    String nodeIDAIn,
			                                                    String keyModelIDAIn,
			                                                    String keyIndexAIn,
			                                                    String designIDBIn,
			                                                    String nodeIDBIn,
			                                                    String keyModelIDBIn,
			                                                    String keyIndexBIn,
			                                                    int    srcModeIn,
			                                                    int    dstModeIn,
			                                                    String initDataIn,
			                                                    String srcAEncDataIn)
	throws Exception
	{
		// Sends two key references, two mode values, an optional IV and the source cipher text,
		// then returns only the new cipher text.
		HisuSOMSAPIResultForDP result = new HisuSOMSAPIResultForDP();
		HisuServiceFldPack  fldPack           = new HisuServiceFldPack();
	 	
	 	String strEncMode                 = new String();
	 	String packageBuf                 = new String(); // 组交易包的缓冲区
		int          offset               = 0;
		String       tmpBuf               = null; 
	 	
	    packageBuf += this.appID;						offset += this.appID.length();
		packageBuf += "000002151";
		offset     += 9;
		// The count depends only on whether initDataIn is null: 12 with the IV field, 11 without.
		// An empty string counts as present here and is sent as an empty IV field, whereas
		// HisuEncryptDataBySpecKey treats empty as absent.
		if(initDataIn!=null)
		{
			packageBuf += fldPack.printCStyle(3, 12);  
		}
		else
		{
			packageBuf += fldPack.printCStyle(3, 11); 
		}
		offset     += 3;
			
		// The first key's four identifiers use the plain tags and the second key's use the 01
		// tags, so swapping the A and B arguments swaps the two keys' roles.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designIDAIn,designIDAIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 
				
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeIDAIn,nodeIDAIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,keyModelIDAIn,keyModelIDAIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex,keyIndexAIn,keyIndexAIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01,designIDBIn,designIDBIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 
				
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01,nodeIDBIn,nodeIDBIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01,keyModelIDBIn,keyModelIDBIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex01,keyIndexBIn,keyIndexBIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// strEncMode is reused: the source mode is packed before the variable is overwritten with
		// the destination mode. Packing both after the second printCStyle call would send the
		// destination mode twice.
		strEncMode  = fldPack.printCStyle(1, srcModeIn);
		tmpBuf      = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSrcMode,strEncMode,strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		strEncMode  = fldPack.printCStyle(1, dstModeIn);
		tmpBuf      = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDstMode,strEncMode,strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Must test the same condition as the count above; otherwise the header count and the
		// number of fields sent disagree.
		if(initDataIn!=null)
		{
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV,initDataIn,initDataIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}

		// The source data goes last, under the CipherText tag, which is also the tag the reply is
		// read from.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCipherText,srcAEncDataIn,srcAEncDataIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//交互服务器
		HisuCommWithHsm comm = new HisuCommWithHsm(serverIP, serverPort, -1, timeOut);
		MyTcpIPResult   ret  = comm.HisuCommWithHsmIn2BytesLen(packageBuf);
        
		// Only the CipherText tag is read back; every other result member stays unset for this
		// operation.
		if (ret.GetRetCode() > 0)
		{
            String cipherText   = fldPack.readFldFromStr(ret.GetRetStr(),ret.GetRetCode(),HisuServiceFldTagDef.conPackFldTagCipherText);
            result.SetCipherText(cipherText);
		}
        
        result.SetErrCode(ret.GetRetCode());
        result.SetErrMsg(ret.GetRetErrMsg());    		
  		return (result);
	} // end of HisuEncryptDataFromKeyAToKeyB 

	/** 
	 * 导出密钥
	 * @param  String  designIDIn             :源密钥所属机构
	 * @param  String  nodeIDIn               :源密钥所属密钥节点
	 * @param  String  keyModelIDIn           :源密钥名称
	 * @param  String  keyIndexIn             :源密钥索引
	 * @param  String  designIDKEKIn          :KEK所属机构
	 * @param  String  nodeIDKEKIn            :KEK所属密钥节点
	 * @param  String  keyModelIDKEKIn        :KEK名称
	 * @param  String  keyIndexKEKIn          :KEK索引
	 * @param  int     encModeIn              :密钥密文格式
	 * @return HisuSOMSAPIResultForDP
	 */
	public HisuSOMSAPIResultForDP HisuExpKMU(String designIDIn,
			                                 String nodeIDIn,
			                                 String keyModelIDIn,
			                                 String keyIndexIn,
			                                 String designIDKEKIn,
			                                 String nodeIDKEKIn,
			                                 String keyModelIDKEKIn,
			                                 String keyIndexKEKIn,
			                                 int    encModeIn)
	throws Exception
	{
		// Same fields as HisuGenICCUDKs without the UDK base, so the count drops from 10 to 9.
		HisuSOMSAPIResultForDP result = new HisuSOMSAPIResultForDP();
		HisuServiceFldPack  fldPack           = new HisuServiceFldPack();
	 	
	 	String strEncMode                 = new String();
	 	String packageBuf                 = new String(); // 组交易包的缓冲区
		int          offset               = 0;
		String       tmpBuf               = null; 
	 	
	    packageBuf += this.appID;						offset += this.appID.length();
		packageBuf += "000002191";
		offset     += 9;
		// Nine fields: four for the source key, four for the KEK and the mode.
		packageBuf += fldPack.printCStyle(3, 9);     offset +=3;
			
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designIDIn,designIDIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 
				
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeIDIn,nodeIDIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,keyModelIDIn,keyModelIDIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex,keyIndexIn,keyIndexIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01,designIDKEKIn,designIDKEKIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01,nodeIDKEKIn,nodeIDKEKIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01,keyModelIDKEKIn,keyModelIDKEKIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex01,keyIndexKEKIn,keyIndexKEKIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

		// The mode is the ninth and last field, formatted with printCStyle width 1 like the
		// others.
		strEncMode  = fldPack.printCStyle(1, encModeIn);
		tmpBuf      = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode,strEncMode,strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//交互服务器
		HisuCommWithHsm comm = new HisuCommWithHsm(serverIP, serverPort, -1, timeOut);
		MyTcpIPResult   ret  = comm.HisuCommWithHsmIn2BytesLen(packageBuf);
        
		// Reads the same two tags as HisuGenICCUDKs, so callers get the same kind of result from
		// both: the key value under the KEK and the check value.
		if (ret.GetRetCode() > 0)
		{
            String keyValueByKEK        = fldPack.readFldFromStr(ret.GetRetStr(),ret.GetRetCode(),HisuServiceFldTagDef.conPackFldTagKeyValueByKey);
            result.SetKeyValueByKEK(keyValueByKEK);
            String checkValue           = fldPack.readFldFromStr(ret.GetRetStr(),ret.GetRetCode(),HisuServiceFldTagDef.conPackFldTagCheckValue);
            result.SetCheckValue(checkValue);
		}  
        
        result.SetErrCode(ret.GetRetCode());
        result.SetErrMsg(ret.GetRetErrMsg());       		    
  		return result;
	} // end of HisuExpKMU 

	/**
	 * 使用指定密钥加密数据
	 * @param  String  designIDIn       :密钥机构
	 * @param  String  nodeIDIn         :密钥节点
	 * @param  String  keyModelIDIn     :密钥名称
	 * @param  String  keyIndexIn       :密钥索引
	 * @param  int     encModeIn        :密钥密文格式
	 * @param  String  initDataIn       :向量(为空时不上送)
	 * @param  String  inKeyEncDataIn   :明文数据
	 * @return HisuSOMSAPIResultForDP
	 */
	public HisuSOMSAPIResultForDP HisuEncryptDataBySpecKey(String designIDIn,
                                                           String nodeIDIn,
                                                           String keyModelIDIn,
                                                           String keyIndexIn,
                                                           int    encModeIn,
                                                           String initDataIn,
                                                           String inKeyEncDataIn)
	throws Exception
	{
		// Sends one key reference, a mode, an optional IV and plain text, and returns the cipher
		// text.
		HisuSOMSAPIResultForDP result = new HisuSOMSAPIResultForDP();
		HisuServiceFldPack  fldPack           = new HisuServiceFldPack();
	 	
	 	String strEncMode                 = new String();
	 	String packageBuf                 = new String(); // 组交易包的缓冲区
		int          offset               = 0;
		String       tmpBuf               = null; 
	 	
	    packageBuf += this.appID;						offset += this.appID.length();
		packageBuf += "000002161";
		offset     += 9;
		// Example: initDataIn null or "" gives 6 fields (four key fields, mode, plain text); any
		// non-empty IV gives 7. The same test is repeated before the IV is packed, so both places
		// must change together.
		if(initDataIn == null || initDataIn.length() == 0)  // 域数随向量是否上送而定
		{
			packageBuf += fldPack.printCStyle(3, 6);     offset +=3; 
		}
		else
		{
			packageBuf += fldPack.printCStyle(3, 7);     offset +=3;
		}

			
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designIDIn,designIDIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 
				
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeIDIn,nodeIDIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,keyModelIDIn,keyModelIDIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex,keyIndexIn,keyIndexIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 
		
		// The mode field always comes before the optional IV, so the field order is the same
		// whether or not an IV is sent.
		strEncMode  = fldPack.printCStyle(1, encModeIn);
		tmpBuf      = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode,strEncMode,strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    	
		// Mirrors the count test above: null and empty both skip the IV field.
		if(initDataIn != null && initDataIn.length()>0)
		{
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV,initDataIn,initDataIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}

		// The input goes under the PlainText tag, while the reply is read from the CipherText tag,
		// the reverse of HisuDecryptDataBySpecKey.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText,inKeyEncDataIn,inKeyEncDataIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//交互服务器
		HisuCommWithHsm comm = new HisuCommWithHsm(serverIP, serverPort, -1, timeOut);
		MyTcpIPResult   ret  = comm.HisuCommWithHsmIn2BytesLen(packageBuf);
        
		// On failure the cipher text is never set; errCode and errMsg carry the outcome.
		if (ret.GetRetCode() > 0)
		{
            String cipherText           = fldPack.readFldFromStr(ret.GetRetStr(),ret.GetRetCode(),HisuServiceFldTagDef.conPackFldTagCipherText);
		    result.SetCipherText(cipherText); 
		}        
        result.SetErrCode(ret.GetRetCode());
        result.SetErrMsg(ret.GetRetErrMsg());      
  		return result;
	} // end of HisuEncryptDataBySpecKey 

	/**
	 * 使用指定密钥解密数据
	 * @param  String  designIDIn         :密钥机构
	 * @param  String  nodeIDIn           :密钥节点
	 * @param  String  keyModelIDIn       :密钥名称
	 * @param  String  keyIndexIn         :密钥索引
	 * @param  int     encModeIn          :密钥密文格式
	 * @param  String  initDataIn         :向量数据(为空时不上送)
	 * @param  String  inKeyDecDataIn     :密文数据
	 * @return HisuSOMSAPIResultForDP
	 */
    public HisuSOMSAPIResultForDP HisuDecryptDataBySpecKey(String designIDIn,
                                                           String nodeIDIn,
                                                           String keyModelIDIn,
                                                           String keyIndexIn,
                                                           int    encModeIn,
                                                           String initDataIn,
                                                           String inKeyDecDataIn)
	throws Exception
	{
		// Mirrors HisuEncryptDataBySpecKey with its own literal, and with the input and output
		// tags swapped.
		HisuSOMSAPIResultForDP result = new HisuSOMSAPIResultForDP();
		HisuServiceFldPack  fldPack           = new HisuServiceFldPack();
	 	
	 	String strEncMode                 = new String();
	 	String packageBuf                 = new String(); // 组交易包的缓冲区
		int          offset               = 0;
		String       tmpBuf               = null; 
	 	
	    packageBuf += this.appID;						offset += this.appID.length();
		packageBuf += "000002201";
		offset     += 9;
		
		// Same rule as encryption: null or "" sends 6 fields, anything else sends 7, including the
		// IV.
		if(initDataIn == null || initDataIn.length() == 0)  // 域数随向量是否上送而定
		{
			packageBuf += fldPack.printCStyle(3, 6);     offset +=3; 
		}
		else
		{
			packageBuf += fldPack.printCStyle(3, 7);     offset +=3;
		}
			
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designIDIn,designIDIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 
				
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeIDIn,nodeIDIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,keyModelIDIn,keyModelIDIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex,keyIndexIn,keyIndexIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 
	
		strEncMode  = fldPack.printCStyle(1, encModeIn);
		tmpBuf      = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode,strEncMode,strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    	
		// Must stay the same as the test above so the count matches the fields actually packed.
		if(initDataIn != null && initDataIn.length()>0)
		{
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV,initDataIn,initDataIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}

		// Input goes under CipherText and the result is read from PlainText, so one result object
		// can be read back with GetPlainText.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCipherText,inKeyDecDataIn,inKeyDecDataIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//交互服务器
		HisuCommWithHsm comm = new HisuCommWithHsm(serverIP, serverPort, -1, timeOut);
		MyTcpIPResult   ret  = comm.HisuCommWithHsmIn2BytesLen(packageBuf);
        
		// Only PlainText is read back; other result members stay unset.
		if (ret.GetRetCode() > 0)
		{
			String plainText        = fldPack.readFldFromStr(ret.GetRetStr(),ret.GetRetCode(),HisuServiceFldTagDef.conPackFldTagPlainText); 
			result.SetPlainText(plainText);
		}      
        result.SetErrCode(ret.GetRetCode());
        result.SetErrMsg(ret.GetRetErrMsg());     		    
  		return result;
	}// end of HisuDecryptDataBySpecKey 

	/**
	 * 获取IC卡验证码
	 * @param  String  designIDIn         :密钥机构
	 * @param  String  nodeIDIn           :密钥节点
	 * @param  String  keyModelIDIn       :密钥名称
	 * @param  String  keyIndexIn         :密钥索引
	 * @param  String  accNoIn            :账号
	 * @param  String  certExpiresIn      :有效期
	 * @param  String  serviceCodeIn      :服务码
	 * @return HisuSOMSAPIResultForDP
	 */
    public HisuSOMSAPIResultForDP HisuGetICCardVerifyValue(String designIDIn,
                                                           String nodeIDIn,
                                                           String keyModelIDIn,
                                                           String keyIndexIn,
                                                           String accNoIn,
                                                           String certExpiresIn,	
                                                           String serviceCodeIn)
	throws Exception
	{
		// Sends seven fields, one key reference plus account number, expiry and service code, and
		// reads back a single value.
		HisuSOMSAPIResultForDP result = new HisuSOMSAPIResultForDP();
		HisuServiceFldPack fldPack    = new HisuServiceFldPack();
		
		String       packageBuf       = new String(); // 组交易包的缓冲区
		int          offset           = 0;
		String       tmpBuf           = null; 
		
		packageBuf += this.appID;						offset += this.appID.length();
		packageBuf += "000002181";
		offset     += 9;
		// Seven fields: four key identifiers, then account number, expiry and service code.
		packageBuf += fldPack.printCStyle(3, 7);     offset +=3;
			
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designIDIn,designIDIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 
				
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeIDIn,nodeIDIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,keyModelIDIn,keyModelIDIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex,keyIndexIn,keyIndexIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo,accNoIn,accNoIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCertExpires,certExpiresIn,certExpiresIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// The service code is packed as the String given, so leading zeros such as those in main's
		// "008" are kept.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagServiceCode,serviceCodeIn,serviceCodeIn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset     += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // 交互服务器
		HisuCommWithHsm comm = new HisuCommWithHsm(serverIP, serverPort, -1, timeOut);
		MyTcpIPResult   ret  = comm.HisuCommWithHsmIn2BytesLen(packageBuf);
        
		// A positive code is required before the reply is parsed; otherwise the CVV member is
		// never set.
		if (ret.GetRetCode() > 0)
		{
		    // The reply tag is given as the literal "CardVerifyValue" rather than a
		    // HisuServiceFldTagDef constant, so a change to that class does not reach this read.
		    String CVV    = fldPack.readFldFromStr(ret.GetRetStr(),ret.GetRetCode(),"CardVerifyValue");
		    result.SetCVV(CVV);
		}  
        
        result.SetErrCode(ret.GetRetCode());
        result.SetErrMsg(ret.GetRetErrMsg());   
  		return result;
	} //end of HisuGetIcCardVerifyValue 
	
	/**
	 * Manual driver: builds one API object, makes a verify-value request and prints the value it
	 * gets back.
	 */
	public static void main(String[] args) 
	{
		// Host and port come from the hsm.ip and hsm.port system properties, with built-in
		// defaults. Integer.getInteger returns an Integer, which is unboxed for the int parameter,
		// and 5000 is passed as the timeout.
		HisuSOMSAPIForDP apiObj    = new HisuSOMSAPIForDP(System.getProperty("hsm.ip", "203.0.113.4"),Integer.getInteger("hsm.port", 18003),5000, "HISU");
		HisuSOMSAPIResultForDP retObj = new HisuSOMSAPIResultForDP();
        
		try{
			String designID          = "621437";
			String nodeID            = "密钥管理中心";
			String keyModelID        = "MDK-Ac-Seed";
			String keyIndex          = "1";
			String designID01        = "621437";
			String nodeID01          = "数据准备系统";
			String keyModelID01      = "dpZEK";
			String keyIndex01        = "1";
			String UDKGene           = "0123456789012345";

            // Makes one pass; the loop bound sets how many verify-value requests are made with the
            // same apiObj.
            for(int i=0;i<1;i++)
            {
            	// These assignments replace the earlier values just before the request, so they
            	// are what is actually sent.
            	designID          = "sjj0808";
    			nodeID            = "密钥管理中心";
    			keyModelID        = "icCardCVK";
    			keyIndex          = "1";
    			String accNo1     = "6288888123456789012";
				String certExpires1    = "1501";
				String serviceCode1    = "008";
				// The assignment inside the condition stores the returned object in retObj, which
				// the print below reads.
				if((retObj = apiObj.HisuGetICCardVerifyValue(designID, 
            	                                             nodeID, 
            	                                             keyModelID, 
            	                                             keyIndex,
                                                             accNo1, 
                                                             certExpires1, 
                                                             serviceCode1                                           
                                       )) == null)
    			{
    				System.out.println("调用API [HisuGetICCardVerifyValue]出错！！");
    			}
    			// The printed value was set by the API only if the exchange returned a positive
    			// code; otherwise SetCVV was never called on this object.
    			System.out.println((new StringBuilder("CVV = [").append(retObj.GetCVV()).append("]")).toString());    			
        		try
                {
        	         Thread.sleep(0);
                }
                catch(Exception e){}  
            }
            // Returning here skips the catch block; on an exception, control jumps there instead.
            return;
        }
		catch(Exception e)
		{
			// Any exception from packing or the exchange ends the run with only its message
			// printed, with no stack trace and no other output.
			System.out.println(e.getMessage());
		}				
	}

}
