/*
 * Builds an issuer-script request for an IC card transaction, sends it to a server over TCP, and
 * turns the MAC in the reply into a hex script string. A constructor fixes the server address,
 * timeout and application ID. Each HisuGenICCScript call then formats a MAC input from the SK
 * factor, ARQC and balance. It packs that input with the design, node, key-model and key-index
 * fields through HisuServiceFldPack and sends the package through a new HisuCommWithHsm. It reads
 * the MAC field back and returns code, message and script in a HisuSOMSAPIResultForICCAPP. The two
 * overloads differ in how the four-hex-character tag is chosen and in when balance is parsed.
 */
package hisu.SOMSAPI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import cn.landaria.connPool.commons.HisuDataCharacterSet;

/**
 * 应用APP使用的SOMS API函数，它会访问SOMS,这些函数有：
 * HisuGenICCScript()
 *
 */
public class HisuSOMSAPIForICCAPP
{
	 public String  serverIP;	//服务器的IP
	 public int     serverPort;	//服务器的端口
	 public int     timeOut;	//服务器的超时时间
	 public String  appID;	//APP的ID
	 public int     connNum;	//SOMS的连接数目
	 
	 /**
	  * Shared by all instances; it logs only the MAC input and, in the appFlag overload, the
	  * finished script, both at debug level.
	  */
	 private static Log logger=LogFactory.getLog("HisuSOMSAPIForICCAPP.java");
	 
	 /**
	  * A negative timeout becomes 10 and a connection count of zero or less becomes 20, so (ip,
	  * port, -1, id, 0) gives timeOut 10 and connNum 20.
	  */
	 public HisuSOMSAPIForICCAPP(String ip, int port, int timeout, String id, int num)
	 {	
		serverIP = ip;
		serverPort = port;
		if(timeout<0)		
			timeOut = 10;
		else 
			timeOut = timeout;
		appID = id;
		connNum = num;
		if( num>0 )		
			connNum = num;
		else		
			connNum = 20;
	 }
	 
	 /**
	  * Unlike the five-argument constructor, timeout is stored without the negative check, and
	  * connNum is always 20.
	  */
	 public HisuSOMSAPIForICCAPP(String ip, int port, int timeout, String id)
	 {	 
		 serverIP = ip;
		 serverPort = port;
		 timeOut = timeout;	
		 appID = id;
		 connNum = 20;
	 }

    /*
	函数实现数据：	获取IC卡脚本
				输入：	String designID;	方案编号
				        String nodeID;		节点ID
				        String keyModelID;	密钥模型编号，如：MDK-Mac-Seed
				        String keyIndex;	密钥模型索引号，如："1","2","3",...
				        String UDKGene;		UDK密钥因子
				        String SKGene;		离散因子
				        String ARQC;		arqc密文
				        String balance;		余额


				输出：	HisuSOMSAPIResultForICCAPP 类
						ICCScript的值为明文的ICC ARPC的脚本，若错误，ICCScript的值无效
	*/
	public HisuSOMSAPIResultForICCAPP HisuGenICCScript( String designID,
                                                        String nodeID,
                                                        String keyModelID,
                                                        String keyIndex,
                                                        String UDKGene,
                                                        String SKGene,
                                                        String ARQC,
                                                        String balance ) throws Exception
    {
		// iccScript in the result stays null unless the server replies with a positive code, so
		// callers must check the code before using the script.
		HisuSOMSAPIResultForICCAPP				result = new HisuSOMSAPIResultForICCAPP();
		HisuServiceFldPack fldPack;
		fldPack = new HisuServiceFldPack();

		String strEncMode = new String();
		String	IV;	
		IV = "0000000000000000";
                int bala;
                // This runs before anything is sent, so a balance that is not a decimal int throws
                // NumberFormatException out of the method with no network call.
                bala=Integer.parseInt(balance);

                // The fixed prefix is followed by SKGene padded or cut to 4 characters, ARQC
                // padded or cut to 16, and the balance as 12 zero-padded digits. For example,
                // SKGene 0004, ARQC 29859AE2B156C4C5 and balance 8800 give
                // 04DA9F790A000429859AE2B156C4C5000000008800, 42 characters. Short strings are
                // padded with spaces, not zeros.
                String dataToMAC = String.format("04DA9F790A%-4.4s%-16.16s%012d",SKGene,ARQC,bala);
                logger.debug("dataToMAC = ["+dataToMAC+"]");

        String		packageBuf;
	    int		offset = 0;
	    packageBuf = "";
	    // The header is the application ID, the fixed string 000004131 and the 3-character text
	    // printCStyle makes from 9, all placed ahead of the tagged fields.
	    packageBuf += appID;  offset += appID.length();
	    packageBuf += "000004131";		offset += 9;
	    packageBuf += fldPack.printCStyle(3, 9);   offset += 3;

        String tmpBuf;
	    // Each field is tagged and sized by putFldIntoStr with its length in bytes of the
	    // configured character set, not in chars. This matters for a Chinese nodeID, where one
	    // character takes several bytes.
	    tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(
	    		HisuDataCharacterSet.getCharSetName()).length);
	    packageBuf += tmpBuf;  offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;//方案编号
	    
	    tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(
	    		HisuDataCharacterSet.getCharSetName()).length);
	    packageBuf += tmpBuf;  offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;//节点ID
	    
	    tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(
	    		HisuDataCharacterSet.getCharSetName()).length);
	    packageBuf += tmpBuf;  offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;// 密钥模型
	    
	    tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(
	    		HisuDataCharacterSet.getCharSetName()).length);
	    packageBuf += tmpBuf;  offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;// 密钥索引
	    
	    tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagUDKGene, UDKGene, UDKGene.getBytes(
	    		HisuDataCharacterSet.getCharSetName()).length);
	    packageBuf += tmpBuf;  offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;//UDK密钥因子
	    
	    tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagSKGene, SKGene, SKGene.getBytes(
	    		HisuDataCharacterSet.getCharSetName()).length);
	    packageBuf += tmpBuf;  offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;//SK因子
	    
		// The encryption-mode field carries the 1-character text printCStyle makes from 0, and the
		// IV that follows is 16 hex zeros.
		strEncMode = fldPack.printCStyle(1, (int)0);
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagEncMode, strEncMode, strEncMode.getBytes(
				HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;  offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;//加密模式
				
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagIV, IV, IV.getBytes(
				HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;  offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		 
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataToMAC,dataToMAC,dataToMAC.getBytes(
				HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;  offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
		HisuCommWithHsm			comm;
		// A new HisuCommWithHsm is created on each call with this object's address, port and
		// timeout, and nothing is kept between calls.
		comm = new HisuCommWithHsm(serverIP, serverPort, -1, timeOut );
		MyTcpIPResult tcpipRet;
		tcpipRet = comm.HisuCommWithHsmIn2BytesLen( packageBuf );
	    // A positive return code is passed as the reply length when the MAC field is read. A code
	    // of zero or below skips script building and leaves iccScript null.
	    if( tcpipRet.GetRetCode() > 0 ) {
			String MAC;
			MAC = fldPack.readFldFromStr(tcpipRet.GetRetStr(), tcpipRet.GetRetCode(),
										 HisuServiceFldTagDef.conPackFldTagMAC );
			String iccScript;
			// The script is the fixed prefix with tag 9F79, the 12-digit balance, the first 8
			// characters of MAC (space-padded if shorter) and 00. With balance 8800 and MAC
			// ABCDEF0123456789 it is 72199F180400000001861004DA9F790A000000008800ABCDEF0100.
			iccScript = String.format("72199F180400000001861004DA9F790A%012d%-8.8s00",bala,MAC);
			result.SetIccScript(iccScript);
		}
	    // Code and message are copied whether or not the call succeeded, and a null message leaves
	    // errMsg null because SetErrMsg ignores null.
	    result.SetErrCode(tcpipRet.GetRetCode());
	    result.SetErrMsg( tcpipRet.GetRetErrMsg());
		return result;
	}


    //上面那个重载函数中，issuerScript的脚本节点固定是9F79，本函数中，节点由appFlag选择。
    public HisuSOMSAPIResultForICCAPP HisuGenICCScript( String designID,
            String nodeID,
            String keyModelID,
            String keyIndex,
            int appFlag,
            String UDKGene,
            String SKGene,
            String ARQC,
            String balance ) throws Exception
    {
        // appFlag selects the tag from appParam: 0→9F77, 1→9F78, 2→9F6D, 3→9F77, 4→9F79. Any other
        // value throws ArrayIndexOutOfBoundsException at the tag lookup, before anything is sent.
        HisuSOMSAPIResultForICCAPP				result = new HisuSOMSAPIResultForICCAPP();
        HisuServiceFldPack fldPack;
        fldPack = new HisuServiceFldPack();

        String strEncMode = new String();
        String	IV;
        IV = "0000000000000000";
        int bala;
        bala=0;

        String dataToMAC;
         // Only appFlag 3 skips parsing and uses balance 0, so for that flag balance may be any
         // string, even null. Flags 0, 1, 2 and 4 parse it and throw NumberFormatException on
         // non-digits.
         switch(appFlag)
         {
             case 0:
             case 1:
             case 2:
             case 4:
                 bala=Integer.parseInt(balance);
                 break;

             case 3:
                 bala=0;
                 break;
        }
        String[] appParam={"9F77","9F78","9F6D","9F77","9F79"};
        dataToMAC=new String();

        // The layout matches the fixed-tag overload, with the chosen tag in place of 9F79. For
        // example, appFlag 3 with SKGene 0004 and ARQC 29859AE2B156C4C5 gives
        // 04DA9F770A000429859AE2B156C4C5000000000000.
        dataToMAC = String.format("04DA%s0A%-4.4s%-16.16s%012d",appParam[appFlag],SKGene,ARQC,bala);
        logger.debug("dataToMAC = ["+dataToMAC+"]");

        String		packageBuf;
        int		offset = 0;
        packageBuf = "";
        packageBuf += appID;  offset += appID.length();
        packageBuf += "000004131";		offset += 9;
        packageBuf += fldPack.printCStyle(3, 9);   offset += 3;

        String tmpBuf;
        tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(
                HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;  offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;//方案编号

        tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(
                HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;  offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;//节点ID

        tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(
                HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;  offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;// 密钥模型

        tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(
                HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;  offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;// 密钥索引

        tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagUDKGene, UDKGene, UDKGene.getBytes(
                HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;  offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;//UDK密钥因子

        tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagSKGene, SKGene, SKGene.getBytes(
                HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;  offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;//SK因子

        strEncMode = fldPack.printCStyle(1, (int)0);
        tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagEncMode, strEncMode, strEncMode.getBytes(
                HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;  offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;//加密模式

        tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagIV, IV, IV.getBytes(
                HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;  offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataToMAC,dataToMAC,dataToMAC.getBytes(
                HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;  offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        HisuCommWithHsm			comm;
        comm = new HisuCommWithHsm(serverIP, serverPort, -1, timeOut );
        MyTcpIPResult tcpipRet;
        tcpipRet = comm.HisuCommWithHsmIn2BytesLen( packageBuf );
        if( tcpipRet.GetRetCode() > 0 ) {
            String MAC;
            MAC = fldPack.readFldFromStr(tcpipRet.GetRetStr(), tcpipRet.GetRetCode(),
                    HisuServiceFldTagDef.conPackFldTagMAC );
            String iccScript;
            // The script repeats the same tag and balance used in the MAC input, so appFlag 4
            // yields output identical to the fixed-tag overload.
            iccScript = String.format("72199F180400000001861004DA%s0A%012d%-8.8s00",appParam[appFlag],bala,MAC);
            logger.debug("iccScript = ["+iccScript+"]");
            result.SetIccScript(iccScript);
        }
        result.SetErrCode(tcpipRet.GetRetCode());
        result.SetErrMsg( tcpipRet.GetRetErrMsg());
        return result;
    }


    /**
     * A demo run takes the server address and port from the hsm.ip and hsm.port system properties,
     * with built-in defaults, and uses timeout 5000 and appFlag 4.
     */
    public static void main(String[] args)
	{
        HisuSOMSAPIForICCAPP apiObj   = new HisuSOMSAPIForICCAPP(System.getProperty("hsm.ip", "203.0.113.4"), Integer.getInteger("hsm.port", 19003), 5000, "JAVA");
		HisuSOMSAPIResultForICCAPP        retObj = new HisuSOMSAPIResultForICCAPP();

        try
		{
            String designID ="sjj0808";
            String nodeID = "密钥管理中心";
            String keyModelID = "MDK-Mac-Seed";
            String keyIndex ="1";


            String UDKGene = "0011002213763700";
            String SKGene = "0004";
            String ARQC="29859AE2B156C4C5";
            String balance=new String("8800");
			
            // An exception thrown inside, such as NumberFormatException from the balance, lands in
            // the catch, and only its message is printed.
            if((retObj = apiObj.HisuGenICCScript(designID,nodeID,keyModelID,keyIndex,4,UDKGene,SKGene,ARQC,balance))==null)
			{
	   		System.out.println("调用API [HisuGenICCScript]出错！！");
			}
			if(retObj.GetErrCode()>=0)
				System.out.println("iccScript = ["+retObj.GetIccScript()+"]");
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
		}
	}
}
