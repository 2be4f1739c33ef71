/*
 * Builds the key-derivation and session-factor strings for card cryptograms and sends encryption
 * and MAC commands to a hardware security module through per-call command objects. Each public
 * operation that is not fixed to one device family first reads the "VersionOfHSM" configuration
 * item and routes to a "42c" or a "1309b" variant, or returns null for any other value. Both
 * variants format the dispersion factor with hisuFormPBOC20DeriveData type 1 and then a process
 * factor with one of the helper formatters. They then fill in fixed command codes and modes and
 * run one command object against the shared path. The HCE variants and the SM methods skip the
 * version switch and always use one device family.
 */
package cn.landaria.connPool.api.hsm;

import cn.landaria.connPool.commons.HisuStrFunGrp;
import cn.landaria.connPool.commons.MyTcpIPResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @ClassName: HisuHsmAPI
 * @Description:密码机API类 提供与框架相接的原子操作
 */
public class HisuHsmAPI {
    /**
     * Connection path for the module, set once by the constructor and passed unchanged to every
     * command object this class creates; nothing here checks it for null.
     */
    private String path = null;

    /**
     * Shared by all instances; only the PBOC20 encryption dispatcher writes to it, and only when
     * the version setting is unrecognised.
     */
    private static Log logger = LogFactory.getLog(HisuHsmAPI.class);

    /**
     * Stores the path only; no connection is opened here, each operation builds its own command
     * object later.
     */
    public HisuHsmAPI(String path) {
        this.path = path;
    }

    /**
     * Private accessor used by every command constructor call, so all operations of one instance
     * talk to the same path.
     */
    private String getPath() {
        return this.path;
    }

    /**
     *
     * <p>Description: PBOC2.0 HCE 专用中心离散 因子数据合成</p>
     * <p>输入是16位的中心离散因子，拼接其与16位F异或后的结果作为最终离散因子，参与衍生运算</p>
     * @param discretSrcStr 16位中心离散因子
     * @return String 衍生数据（32位）
     * @throws Exception
     */
    public String hisuSecDiscreDataForPBOC20_HCE(String discretSrcStr) throws Exception {
        // Length is checked before anything else, so a 15- or 17-character factor throws here and
        // the helper is never called; a null argument fails on length() with a
        // NullPointerException.
        if (discretSrcStr.length()!=16){
            throw new Exception("离散因子长度不等于16!");
        }
        // Repeated eight times on the next line, giving a mask of sixteen F characters, the same
        // length as the accepted input.
        String tmp = "FF" ;//填充位
        tmp = HisuStrFunGrp.xorOperAscHex(discretSrcStr,tmp+tmp+tmp+tmp+tmp+tmp+tmp+tmp);
        // The original factor comes first and the helper's result is appended after it; the HCE
        // methods append this whole string after the formatted dispersion data.
        discretSrcStr = discretSrcStr.concat(tmp);
        return discretSrcStr;
    }

    /**
     *
     * <p>Title: hisuFormPBOC20DeriveData</p>
     *
     * <p>Description: PBOC2.0专用离散因子数据合成 方法</p>
     *
     * @param buf 离散输入因子
     * @param type 1：离散因子合成   2：会话因子合成
     * @return String 离散后的因子数据
     * @throws Exception
     */
    public String hisuFormPBOC20DeriveData(String buf,int type) throws Exception{
        // Starts as the input, so a type other than 1 or 2 falls through the switch and the input
        // is returned unchanged with no error.
        String retStr = buf;
        // Only divisibility by 8 is checked: an empty string (length 0) passes and is handed to
        // the helper, while lengths such as 12 or 20 throw.
        switch(type){
            case 1:
                // 离散因子是8的倍数
                if(buf.length()%8==0){
                    // Type 1 pairs the input with a mask of sixteen F characters and appends the
                    // result; for a 16-character factor the output is that factor followed by the
                    // helper's result.
                    retStr = retStr.concat(HisuStrFunGrp.xorOperAscHex(buf,"FFFFFFFFFFFFFFFF"));
                }
                else{
                    throw new Exception("离散因子不是8的倍数或者离散因子长度与离散次数不符");
                }
                break;
            case 2:
                //会话因子是8的倍数
                if(buf.length()%8==0){
                    // Type 2 uses a mask whose last four characters are F and the rest 0, unlike
                    // the all-F mask of type 1; the input again stays in front of the appended
                    // result.
                    retStr = retStr.concat(HisuStrFunGrp.xorOperAscHex(buf,"000000000000FFFF"));
                }
                else{
                    throw new Exception("会话因子不是8的倍数或者离散因子长度与离散次数不符");
                }
                break;
        }
        return retStr;
    }

    /**
     *
     * <p>Title: hisuFormMCFactorData</p>
     *
     * <p>Description: M0M1M2过程因子合成方法</p>
     *
     * @param buf
     * @return  String 因子数据
     */
    public String hisuFormMCFactorData(String buf){
        // Output is fixed in shape: the first four characters of buf, then "F00000000000", then
        // the same four characters again, then "0F0000000000". An input shorter than four
        // characters throws StringIndexOutOfBoundsException.
        StringBuffer tmpBuf = new StringBuffer();
        String perStr = buf.substring(0,4);
        tmpBuf.append(perStr);
        String endStr = "F00000000000";
        tmpBuf.append(endStr);
        // Reads the same first four characters again, so both halves share one prefix and differ
        // only in the F position of their constant tail.
        perStr = buf.substring(0,4);
        tmpBuf.append(perStr);
        endStr = "0F0000000000";
        tmpBuf.append(endStr);
        // For buf "0012ABCD" the result is "0012F000000000000012" followed by "0F0000000000", 32
        // characters in total.
        return tmpBuf.toString();
    }

    /**
     * Uses only the last four characters of buf: the first half is twelve zeros plus those four,
     * and the second half is twelve zeros plus the helper's result for those four against "FFFF".
     * For buf "00AB12C4" the first half is "00000000000012C4". Inputs shorter than four characters
     * throw.
     */
    public String hisuFormVISAFactorData(String buf){
        StringBuffer tmpBuf = new StringBuffer();
        String perStr = "000000000000".concat(buf.substring(buf.length()-4));
        tmpBuf.append(perStr);
        String endTmpBuf = buf.substring(buf.length()-4);
        endTmpBuf = HisuStrFunGrp.xorOperAscHex(endTmpBuf,"FFFF");
        endTmpBuf =  "000000000000" + endTmpBuf;
        tmpBuf.append(endTmpBuf);
        return tmpBuf.toString();
    }

   /**
    *
    * <p>Title: TAEncryptDataPBOC20</p>
    *
    * <p>Description: 密码机PBOC2.0标准 数据（PIN、DATA）加解密专用方法</p>
    *
    * @param keyIndex        密钥索引
    * @param dispersion      离散因子
    * @param processfactor   过程因子
    * @param indata          输入数据
    * @param indatalen       输入数据长度
    * @return  MyTcpIPResult 密码机运算结果
    * @throws Exception
    */
	public MyTcpIPResult TAEncryptDataPBOC20(String keyIndex, String dispersion ,
			   String processfactor ,  
			   String indata, int indatalen)  throws Exception
	{
        // The setting is read on every call, so a changed configuration takes effect on the next
        // operation; equals is called on the returned value, so it must not be null.
        String VersionOfHSM = HisuConfigOfCCB.getInstance().getConfigItem("VersionOfHSM");
        if(VersionOfHSM.equals("1309b")){
            return taEncryptDataPBOC20From1309b(keyIndex, dispersion, processfactor, indata);
        }
        else if(VersionOfHSM.equals("42c")){
            return TAEncryptDataPBOC20_sjy42c(keyIndex, dispersion, processfactor, indata, indatalen);
        }
        else{
            // Of the dispatchers in this class, only this one logs an unrecognised version; the
            // others return null silently.
            logger.error("配置文件属性VersionOfHSM出错！");
        }
        // Callers must check for null, since an unknown version gives no exception and no result.
        return null;
	} 

   /**
    *
    * <p>Title: TAEncryptDataPBOC20_sjy42c</p>
    *
    * <p>Description: 42c密码机对应的符合PBOC2.0标准的数据加解密方法</p>
    *
    * @param keyIndex
    * @param dispersion
    * @param processfactor
    * @param indata
    * @param indatalen
    * @return MyTcpIPResult 密码机运算结果
    * @throws Exception
    */
	public MyTcpIPResult TAEncryptDataPBOC20_sjy42c(String keyIndex, String dispersion ,
			   String processfactor ,  
			   String indata, int indatalen) throws Exception
	{		
		// 调用密码机
		String driveData = hisuFormPBOC20DeriveData(dispersion, 1);
		// Both factors are formatted before any command is built, so a bad factor length throws
		// before the module is contacted.
		String factorData = hisuFormPBOC20DeriveData(processfactor, 2);
		
		// 密码机需要的参数
        String header = "";
        String cmdCode = "F4";
        int encryMode = 0;
        // The 42c path needs a numeric index; a value such as "0A1" throws NumberFormatException
        // here, while the 1309b path passes the index on as text.
        int sjy42KeyIndex = Integer.parseInt(keyIndex);
        byte[] keyValue = null;
        int deriveTimes = 1;
        // The hex text is sent as GBK bytes of the characters themselves, not as decoded binary;
        // for ASCII hex digits each character becomes one byte.
        byte[] sjy42oraKeyderiveData = driveData.getBytes("GBK");
        int sesionMode = 2;
        byte[] sesionData = factorData.getBytes("GBK");
        int padID = 0;  // 不使用padding
        byte[] IV = null;
        
        // A fresh command object is created per call and shares nothing with other calls except
        // the path.
        Sjy42HsmCmd comm = new Sjy42HsmCmdF4(getPath(), "");       
        MyTcpIPResult ret = comm.excute(header, cmdCode, encryMode,
        		sjy42KeyIndex, keyValue,
                deriveTimes, sjy42oraKeyderiveData,
                sesionMode, sesionData,
                padID, indatalen, indata, IV);
        return ret;
	} 	
	
	/**
	 * Unlike the 42c variant, this takes no length argument; the length is taken from the data
	 * string below.
	 */
	public MyTcpIPResult taEncryptDataPBOC20From1309b(String keyIndex, String dispersion ,
			   String processfactor ,  
			   String indata) throws Exception
	{	
		// 调用规范PBOC标准数据衍生方法
		String driveData = hisuFormPBOC20DeriveData(dispersion, 1);
		String factorData = hisuFormPBOC20DeriveData(processfactor, 2);
		
		// 密码机需要的参数
        String header = "";
        String cmdCode = "W2";
        int encryMode = 4;
        int planId = 0;
        String keyType = "109";
        int driveTimes = 1;
        int sessionMode = 2;
        int padId = 2; // 默认使用padding
        // The count is the number of characters, so a 32-character hex string gives 32.
        int indataLen = indata.length();
        
        // All parameters go into the constructor here, and excute is called with no arguments,
        // whereas the 42c command objects take everything in excute.
        Sjj1309HsmCmd comm = new Sjj1309HsmCmdW2(getPath(), "",
            header, cmdCode, encryMode,
            planId, keyType, keyIndex,
            driveTimes, driveData, 
            sessionMode, factorData, 
            padId, indataLen,indata);
        MyTcpIPResult ret = comm.excute();
        return ret;
	} 

    /**
     * <p>Title: ta_EncryptData_General_HCE</p>
     *
     * <p>Description: HCE数据（PIN、DATA）加解密方法</p>
     *
     * @param keyIndex        密钥索引
     * @param discret         HCE中心离散因子（16位）
     * @param dispersion      离散因子
     * @param processfactor   过程因子
     * @param indata          输入数据
     * @param indatalen       输入数据长度
     * @return  MyTcpIPResult 密码机返回结果
     * @throws Exception
     */
    public MyTcpIPResult ta_EncryptData_General_HCE(String keyIndex, String discret, String dispersion,
                                                      String processfactor,
                                                      String indata, int indatalen)  throws Exception {
        // 调用密码机
        String driveData = hisuFormPBOC20DeriveData(dispersion, 1);//衍生数据格式化
        String factorData = hisuFormPBOC20DeriveData(processfactor, 2);//过程因子格式化
        // The central factor must be exactly 16 characters; otherwise this throws after the other
        // two factors are already formatted but before any command is built.
        String discretData = hisuSecDiscreDataForPBOC20_HCE(discret);//中心离散因子合成

        // 密码机需要的参数
        String header = "";
        String cmdCode = "F4";
        int encryMode = 0;
        int sjy42KeyIndex = Integer.parseInt(keyIndex);
        byte[] keyValue = null;
        //衍生数据和中心离散因子合并后离散次数为两次
        int deriveTimes = 2;
        // The order matters: the formatted dispersion data comes first and the central factor data
        // second, matching the two derivation steps requested above.
        byte[] sjy42oraKeyderiveData = (driveData + discretData).getBytes("GBK");
        int sesionMode = 2;
        byte[] sesionData = factorData.getBytes("GBK");
        int padID = 0;  // 不使用padding
        byte[] IV = null;

        Sjy42HsmCmd comm = new Sjy42HsmCmdF4(getPath(), "");
        MyTcpIPResult ret = comm.excute(header, cmdCode, encryMode,
                sjy42KeyIndex, keyValue,
                deriveTimes, sjy42oraKeyderiveData,
                sesionMode, sesionData,
                padID, indatalen, indata, IV);
        return ret;
    }

   /**
    *
    * <p>Title: TAEncryptDataMC</p>
    *
    * <p>Description: MC数据（PIN、DATA）加解密方法</p>
    *
    * @param keyIndex        密钥索引
    * @param dispersion      离散因子
    * @param processfactor   过程因子
    * @param indata          输入数据
    * @param indatalen       输入数据长度
    * @return  MyTcpIPResult 密码机返回结果
    * @throws Exception
    */
	public MyTcpIPResult TAEncryptDataMC(String keyIndex,String dispersion ,
			   String processfactor ,  
			   String indata, int indatalen) throws Exception
	{
        // Same routing as the PBOC20 encryption, but the "42c" test comes first and an unknown
        // version returns null without logging.
        String VersionOfHSM = HisuConfigOfCCB.getInstance().getConfigItem("VersionOfHSM");

        if(VersionOfHSM.equals("42c")){
            return TAEncryptDataMC_Sjy42c(keyIndex, dispersion, processfactor, indata, indatalen);
        }
        else if(VersionOfHSM.equals("1309b")){
            return taEncryptDataMCFrom1309b(keyIndex, dispersion, processfactor, indata);
        }
        else{
            return null;
        }
	}
	
	/**
	 * Differs from the PBOC20 42c encryption only in the session data, which comes from
	 * hisuFormMCFactorData instead of type 2 formatting; all command settings are the same.
	 */
	public MyTcpIPResult TAEncryptDataMC_Sjy42c(String keyIndex,String dispersion ,
			   String processfactor ,  
			   String indata, int indatalen) throws Exception
	{
		// 调用密码机
		String driveData = hisuFormPBOC20DeriveData(dispersion, 1);		
		// M0MV 过程因子
		String factorData = hisuFormMCFactorData(processfactor);		
		// 密码机需要的参数
        String header = "";
        String cmdCode = "F4";
        int encryMode = 0;
        int sjy42KeyIndex = Integer.parseInt(keyIndex);
        byte[] keyValue = null;
        int deriveTimes = 1;
        byte[] sjy42oraKeyderiveData = driveData.getBytes("GBK");
        int sesionMode = 2;		// 过程因子模式
        byte[] sesionData = factorData.getBytes("GBK");
        int padID = 0;		// 不使用padding
        byte[] IV = null;
        
        Sjy42HsmCmd comm = new Sjy42HsmCmdF4(getPath(), "");
        MyTcpIPResult ret = comm.excute(header, cmdCode, encryMode,
        		sjy42KeyIndex, keyValue,
                deriveTimes, sjy42oraKeyderiveData,
                sesionMode, sesionData,
                padID, indatalen, indata, IV);
        return ret;
	}

	/**
	 * Same command settings as the PBOC20 1309b encryption. The MC session data layout is the only
	 * difference, and the length is again taken from indata.
	 */
	public MyTcpIPResult taEncryptDataMCFrom1309b(String keyIndex,String dispersion ,
			   String processfactor ,  
			   String indata) throws Exception
	{
		// 调用密码机
		String driveData = hisuFormPBOC20DeriveData(dispersion, 1);		
		// M0MV  过程因子
		String factorData = hisuFormMCFactorData(processfactor);
		// 密码机需要的参数
        String header = "";
        String cmdCode = "W2";
        int encryMode = 4;
        int planId = 0;
        String keyType = "109";
        int driveTimes = 1;
        int sessionMode = 2;
        int padId = 2;		// 默认使用padding
        int indataLen = indata.length();
        
        Sjj1309HsmCmd comm = new Sjj1309HsmCmdW2(getPath(), "",
            header, cmdCode, encryMode,
            planId, keyType, keyIndex,
            driveTimes, driveData, 
            sessionMode, factorData, 
            padId, indataLen,indata);
        MyTcpIPResult ret = comm.excute();
        return ret;
	}
	
	/**
	  *
	  * <p>Title: TAEncryptDataVISA</p>
	  *
	  * <p>Description: VISA数据加解密</p>
	  *
	  * @param keyIndex        密钥索引
	  * @param dispersion      离散因子
	  * @param indata          输入数据
	  * @param indatalen       输入数据长度
	  * @return  MyTcpIPResult 密码机返回结果
	  * @throws Exception
	 */
	 public MyTcpIPResult TaEncryptDataVISA(String keyIndex, String dispersion, String indata,
	                                            int indatalen) throws Exception {
	     // Routes to one of two variants that use only the dispersion factor; no process factor is
	     // accepted.
	     String VersionOfHsm = HisuConfigOfCCB.getInstance().getConfigItem("VersionOfHSM");
	     if(VersionOfHsm.equals("42c")){
	         return TaEncryptDataVISA_sjy42c(keyIndex, dispersion,
	                 indata, indatalen);
	     }
	     else if(VersionOfHsm.equals("1309b")){
	         return taEncryptDataVISAFrom1309b(keyIndex, dispersion,
	                 indata, indatalen);
	     }
	     else{
	         return null;
	     }
	 }
	
	 /**
	  * No session factor is built; session mode 0 is sent with null session data.
	  */
	 public MyTcpIPResult TaEncryptDataVISA_sjy42c(String keyIndex, String dispersion,
	                                            String indata, int indatalen) throws Exception {
	     // 调用密码机 
	     String driveData = hisuFormPBOC20DeriveData(dispersion, 1);
	    
	     // 密码机需要的参数
	     String header = "";
	     String cmdCode = "F4";
	     int encryMode = 0;
	     int sjy42KeyIndex = Integer.parseInt(keyIndex);
	     byte[] keyValue = null;
	     int deriveTimes = 1;
	     byte[] sjy42oraKeyderiveData = driveData.getBytes("GBK");
	     int sesionMode = 0;		// Not used
	     int padID = 0;		// 不使用padding
	     byte[] IV = null;
	    
	     Sjy42HsmCmd comm = new Sjy42HsmCmdF4(getPath(), "");
	     MyTcpIPResult ret = comm.excute(header, cmdCode, encryMode,
	             sjy42KeyIndex, keyValue,
	             deriveTimes, sjy42oraKeyderiveData,
	             sesionMode, null,
	             padID, indatalen, indata, IV);
	     return ret;
	 }
	
	 /**
	  * Unlike the other 1309b encryption variants, this passes the caller's length through instead
	  * of measuring indata, and sends padding id 0 and null session data.
	  */
	 public MyTcpIPResult taEncryptDataVISAFrom1309b(String keyIndex, String dispersion, String indata,
	                                            int indataLen) throws Exception {
	     // 调用规范PBOC标准数据衍生方法
	     String driveData = hisuFormPBOC20DeriveData(dispersion, 1);
	    
	     // 密码机需要的参数
	     String header = "";
	     String cmdCode = "W2";
	     int encryMode = 4;
	     int planId = 0;
	     String keyType = "109";
	     int driveTimes = 1;
	     int sessionMode = 0;
	     int padId = 0;		// 不使用padding
	     
	     Sjj1309HsmCmd comm = new Sjj1309HsmCmdW2(getPath(), "",
	         header, cmdCode, encryMode,
	         planId, keyType, keyIndex,
	         driveTimes, driveData, 
	         sessionMode, null, 
	         padId, indataLen, indata);
	     MyTcpIPResult ret = comm.excute();
	     return ret;
	 }

   /**
    *
    * <p>Title: TAGenerateMacTacPBOC20</p>
    *
    * <p>Description: PBOC20数据MAC、TAC计算方法</p>
    *
    * @param keyIndex        密钥索引
    * @param dispersion      离散因子
    * @param processfactor   过程因子
    * @param indata          输入数据
    * @param indatalen       输入数据长度
    * @return  MyTcpIPResult 密码机返回结果
    * @throws Exception
    */
	public MyTcpIPResult TAGenerateMacTacPBOC20(String keyIndex, String dispersion ,
			   String processfactor ,  
			   String indata, int indatalen) throws Exception
	{
        // Selects a MAC variant by version setting; any value other than "42c" or "1309b" returns
        // null.
        String versionOfHsm = HisuConfigOfCCB.getInstance().getConfigItem("VersionOfHSM");

        if(versionOfHsm.equals("42c")){
            return TAGenerateMacTacPBOC20_sjy42c(keyIndex, dispersion, processfactor, indata, indatalen);
        }
        else if(versionOfHsm.equals("1309b")){
            return taGenerateMacTacPBOC20From1309b(keyIndex, dispersion, processfactor, indata, indatalen);
        }
        else{
            return null;
        }
	}
	
	public MyTcpIPResult TAGenerateMacTacPBOC20_sjy42c(String keyIndex, String dispersion ,
			   String processfactor ,  
			   String indata, int indatalen) throws Exception
	{
		// 调用密码机
		String driveData = hisuFormPBOC20DeriveData(dispersion, 1);
		String factorData = hisuFormPBOC20DeriveData(processfactor, 2);
		
		// 密码机需要的参数
        String header = "";
        // MAC operations use command F5 with an F5 command object, where the encryption methods
        // use F4.
        String cmdCode = "F5";
        int macMode = 1;
        int sjy42KeyIndex = Integer.parseInt(keyIndex);
        byte[] keyValue = null;
        int deriveTimes = 1;
        byte[] sjy42oraKeyderiveData = driveData.getBytes("GBK");
        int sesionMode = 2;
        byte[] sesionData = factorData.getBytes("GBK");
        int padID = 1;  //  使用padding
        // A new byte array is zero-filled, so the MAC starts from an all-zero 16-byte vector.
        byte[] IV = new byte[16];
        
        Sjy42HsmCmd comm = new Sjy42HsmCmdF5(getPath(), "");        
        MyTcpIPResult ret = comm.excute(header, cmdCode, macMode,
        		sjy42KeyIndex, keyValue,
                deriveTimes, sjy42oraKeyderiveData,
                sesionMode, sesionData,
                padID, indatalen, indata, IV);
        return ret;
	}

	/**
	 * The 1309b MAC uses command W0 and passes the caller's length unchanged, with the vector
	 * given as text.
	 */
	public MyTcpIPResult taGenerateMacTacPBOC20From1309b(String keyIndex, String dispersion ,
            String processfactor ,  
            String indata, int indatalen) throws Exception
    {
		// 调用规范PBOC标准数据衍生方法
		String driveData = hisuFormPBOC20DeriveData(dispersion, 1);
		String factorData = hisuFormPBOC20DeriveData(processfactor, 2);
		
		// 密码机需要的参数
		String header = "";
	    String cmdCode = "W0";
	    int operateMode = 1;
	    int macMode = 1;
	    int driveTimes = 1;
	    int sesionMode = 2;
	    int padID = 1;		//使用padding
	    // Sixteen '0' characters, the text form of the zero vector used on this device family.
	    String IV = "0000000000000000";
	    // Passed together with an empty final argument to the W0 constructor; both are fixed for
	    // every W0 call in this class.
	    int macLenID = 2;
		
	    Sjj1309HsmCmd comm = new Sjj1309HsmCmdW0(getPath(), "",
	            header, cmdCode, operateMode,
	            macMode, keyIndex, driveTimes,
	            driveData, sesionMode, factorData,
	            padID, IV, indatalen, indata, macLenID, "");			   
	    MyTcpIPResult ret = comm.excute();
	    return ret;
    }

    /**
     * <p>Title: ta_GenerateMacTac_General_HCE</p>
     *
     * <p>Description: HCE应用相关数据MAC、TAC算法</p>
     *
     * @param keyIndex        密钥索引
     * @param discret         HCE中心离散因子  16位
     * @param dispersion      离散因子
     * @param processfactor   过程因子
     * @param indata          输入数据
     * @param indatalen       输入数据长度
     * @return  MyTcpIPResult 密码机返回结果
     * @throws Exception
     */
    public MyTcpIPResult ta_GenerateMacTac_General_HCE(String keyIndex,String discret, String dispersion,
                                                       String processfactor,
                                                       String indata, int indatalen) throws Exception {
        // 调用密码机
        String driveData = hisuFormPBOC20DeriveData(dispersion, 1);//衍生数据格式化
        String factorData = hisuFormPBOC20DeriveData(processfactor, 2);//过程因子格式化
        // As in the HCE encryption, the central factor is formatted last and its length check can
        // fail after the other two have been built.
        String discretData = hisuSecDiscreDataForPBOC20_HCE(discret);//中心离散因子合成

        // 密码机需要的参数
        String header = "";
        String cmdCode = "F5";
        int macMode = 1;
        int sjy42KeyIndex = Integer.parseInt(keyIndex);
        byte[] keyValue = null;
        //衍生数据和中心离散因子合并，Hsm进行两次衍生、离散次数为2
        int deriveTimes = 2;
        // Same concatenation order as the HCE encryption: dispersion data first, central factor
        // second, for two derivation steps.
        byte[] sjy42oraKeyderiveData = (driveData+discretData).getBytes("GBK");
        int sesionMode = 2;
        byte[] sesionData = factorData.getBytes("GBK");
        int padID = 1;  //  使用padding
        byte[] IV = new byte[16];

        Sjy42HsmCmd comm = new Sjy42HsmCmdF5(getPath(), "");
        MyTcpIPResult ret = comm.excute(header, cmdCode, macMode,
                sjy42KeyIndex, keyValue,
                deriveTimes, sjy42oraKeyderiveData,
                sesionMode, sesionData,
                padID, indatalen, indata, IV);
        return ret;
    }
	
   /**
    *
    * <p>Title: TAGenerateMacTacMC</p>
    *
    * <p>Description: MC应用相关数据MAC、TAC算法</p>
    *
    * @param keyIndex
    * @param dispersion
    * @param processfactor
    * @param indata
    * @param indatalen
    * @return
    * @throws Exception
    */
	public MyTcpIPResult TAGenerateMacTacMC(String keyIndex, String dispersion ,
			   String processfactor ,  
			   String indata, int indatalen) throws Exception
	{
        // Same three-way routing as the other MAC dispatchers; unknown settings yield null.
        String versionOfHSM = HisuConfigOfCCB.getInstance().getConfigItem("VersionOfHSM");

        if(versionOfHSM.equals("42c")){
            return TAGenerateMacTacMC_sjy42c(keyIndex, dispersion, processfactor, indata, indatalen);
        }
        else if(versionOfHSM.equals("1309b")){
            return taGenerateMacTacMCFrom1309b(keyIndex, dispersion, processfactor, indata, indatalen);
        }
        else{
            return null;
        }
	}
	
	/**
	 * Differs from the PBOC20 42c MAC only in building the session data with hisuFormMCFactorData.
	 */
	public MyTcpIPResult TAGenerateMacTacMC_sjy42c(String keyIndex, String dispersion ,
			   String processfactor ,  
			   String indata, int indatalen) throws Exception
	{
		// 调用密码机
		String driveData = hisuFormPBOC20DeriveData(dispersion, 1);
		// M0Mv过程因子
		String factorData = hisuFormMCFactorData(processfactor);
		
		// 密码机需要的参数
        String header = "";
        String cmdCode = "F5";
        int macMode = 1;
        int sjy42KeyIndex = Integer.parseInt(keyIndex);
        byte[] keyValue = null;
        int deriveTimes = 1;
        byte[] sjy42oraKeyderiveData = driveData.getBytes("GBK");
        int sesionMode = 2;			//	使用过程因子
        byte[] sesionData = factorData.getBytes("GBK");
        int padID = 1;  //  使用padding
        byte[] IV = new byte[16];
        
        Sjy42HsmCmd comm = new Sjy42HsmCmdF5(getPath(), "");        
        MyTcpIPResult ret = comm.excute(header, cmdCode, macMode,
        		sjy42KeyIndex, keyValue,
                deriveTimes, sjy42oraKeyderiveData,
                sesionMode, sesionData,
                padID, indatalen, indata, IV);
        return ret;
	}
	
	/**
	 * 1309b MAC with the MC session layout; other settings match the PBOC20 1309b MAC.
	 */
	public MyTcpIPResult taGenerateMacTacMCFrom1309b(String keyIndex, String dispersion  ,
			   String processfactor ,  
			   String indata, int indatalen)  throws Exception
	{
		// 调用规范PBOC标准数据衍生方法
		String driveData = hisuFormPBOC20DeriveData(dispersion, 1);
		// M0Mv过程因子
		String factorData = hisuFormMCFactorData(processfactor);
		
		// 密码机需要的参数
		String header = "";
	    String cmdCode = "W0";
	    int operateMode = 1;
	    int macMode = 1;
	    int driveTimes = 1;
	    int sesionMode = 2;
	    int padID = 1;		//使用padding
	    String IV = "0000000000000000";
	    int macLenID = 2;
	    		    
	    Sjj1309HsmCmd comm = new Sjj1309HsmCmdW0(getPath(), "",
	            header, cmdCode, operateMode,
	            macMode, keyIndex, driveTimes,
	            driveData, sesionMode, factorData,
	            padID, IV, indatalen, indata, macLenID, "");
	    MyTcpIPResult ret = comm.excute();
	    return ret;
	}

   /**
    *
    * <p>Title: TA_GenerateMacTac_VISA</p>
    *
    * <p>Description: VISA数据mac计算</p>
    *
    * @param keyIndex
    * @param dispersion
    * @param indata
    * @param indatalen
    * @return
    * @throws Exception
    */
	public MyTcpIPResult TA_GenerateMacTac_VISA(String keyIndex, String dispersion  ,
			   String indata, int indatalen)  throws Exception
	{
        // Dispatches the MAC variant that takes no process factor.
        String versionOfHsm = HisuConfigOfCCB.getInstance().getConfigItem("VersionOfHSM");
        if(versionOfHsm.equals("42c")){
            return TA_GenerateMacTac_VISA_sjy42c(keyIndex, dispersion,indata, indatalen);
        }
        else if(versionOfHsm.equals("1309b")){
            return ta_GenerateMacTac_VISA1309b(keyIndex, dispersion,indata, indatalen);
        }
        else{
            return null;
        }
	}
	
	/**
	 * Sends session mode 0 with null session data and padding id 2, with the same zero vector as
	 * the other F5 calls.
	 */
	public MyTcpIPResult TA_GenerateMacTac_VISA_sjy42c(String keyIndex, String dispersion  ,
			   String indata, int indatalen) throws Exception
	{
		// 调用密码机
		// VISA方式衍生数据
		String driveData = hisuFormPBOC20DeriveData(dispersion, 1);
		
		// 密码机需要的参数
	    String header = "";
        String cmdCode = "F5";
        int macMode = 1;
        int sjy42KeyIndex = Integer.parseInt(keyIndex);
        byte[] keyValue = null;
        int deriveTimes = 1;
        byte[] sjy42oraKeyderiveData = driveData.getBytes("GBK");
        int sesionMode = 0;			//	Not Use
        int padID = 2;		//	不使用padding
        byte[] IV = new byte[16];
        
        Sjy42HsmCmd comm = new Sjy42HsmCmdF5(getPath(), "");
        MyTcpIPResult ret = comm.excute(header, cmdCode, macMode,
        		sjy42KeyIndex, keyValue,
                deriveTimes, sjy42oraKeyderiveData,
                sesionMode, null,
                padID, indatalen, indata, IV);
        return ret;
	}

	/**
	 * Passes an empty string as session data where the 42c variant passes null, with session mode
	 * 0.
	 */
	public MyTcpIPResult ta_GenerateMacTac_VISA1309b(String keyIndex,String dispersion  ,
		   String indata, int indatalen) throws Exception
	{
		// 调用密码机
		// VISA方式衍生数据
		String driveData = hisuFormPBOC20DeriveData(dispersion, 1);
		
		// 密码机需要的参数
		String header = "";
	    String cmdCode = "W0";
	    int operateMode = 1;
	    int macMode = 1;
	    int driveTimes = 1;
	    int sesionMode = 0;
	    int padID = 2;		//不使用padding
	    String IV = "0000000000000000";
	    int macLenID = 2;
	    String factorData = "";
	    
	    Sjj1309HsmCmd comm = new Sjj1309HsmCmdW0(getPath(), "",
	            header, cmdCode, operateMode,
	            macMode, keyIndex, driveTimes,
	            driveData, sesionMode, factorData,
	            padID, IV, indatalen, indata, macLenID, "");
	    MyTcpIPResult ret = comm.excute();
		return ret;
	}
	
   /**
    *
    * <p>Title: TA_GenerateMacTac_VISA_Script</p>
    *
    * <p>Description: VISA_Script mac计算</p>
    *
    * @param keyIndex
    * @param dispersion
    * @param processfactor
    * @param indata
    * @param indatalen
    * @return
    * @throws Exception
    */
	public MyTcpIPResult TA_GenerateMacTac_VISA_Script(String keyIndex, String dispersion  ,
			   String processfactor ,  
			   String indata, int indatalen)  throws Exception
	{
        // Routes to the script MAC variants, which build session data with hisuFormVISAFactorData.
        String versionOfHsm = HisuConfigOfCCB.getInstance().getConfigItem("VersionOfHSM");
        if(versionOfHsm.equals("42c")){
            return TA_GenerateMacTac_VISA_Script_sjy42c(keyIndex, dispersion,processfactor,indata, indatalen);
        }
        else if(versionOfHsm.equals("1309b")){
            return ta_GenerateMacTac_VISA_Script1309(keyIndex, dispersion,processfactor,indata, indatalen);
        }
        else{
            return null;
        }
	}
	
	/**
	 * The session data is the 32-character layout from hisuFormVISAFactorData; only the last four
	 * characters of processfactor affect it.
	 */
	public MyTcpIPResult TA_GenerateMacTac_VISA_Script_sjy42c(String keyIndex, String dispersion  ,
			   String processfactor ,  
			   String indata, int indatalen) throws Exception
	{
		// 调用密码机
		String driveData = hisuFormPBOC20DeriveData(dispersion, 1);
		// 链接PATH 和 ATC为过程因子
		String facotrData = hisuFormVISAFactorData(processfactor);		
		
		// 密码机需要的参数
	    String header = "";
	    String cmdCode = "F5";
	    int macMode = 1;
	    int sjy42KeyIndex = Integer.parseInt(keyIndex);
	    byte[] keyValue = null;
	    int deriveTimes = 1;
	    byte[] sjy42oraKeyderiveData = driveData.getBytes("GBK");
	    int sesionMode = 6;		// 用户自定义，链接PATH 和 ATC为过程因子
	    byte[] sesionData = facotrData.getBytes("GBK");
	    int padID = 1;		//  使用padding
	    byte[] IV = new byte[16];
	    
	    Sjy42HsmCmd comm = new Sjy42HsmCmdF5(getPath(), "");	    
	    MyTcpIPResult ret = comm.excute(header, cmdCode, macMode,
	            sjy42KeyIndex, keyValue,
	            deriveTimes, sjy42oraKeyderiveData,
	            sesionMode, sesionData,
	            padID, indatalen, indata, IV);
	    return ret;
	}

	public MyTcpIPResult ta_GenerateMacTac_VISA_Script1309(String keyIndex,String dispersion  ,
	           String processfactor ,  
	           String indata, int indatalen) throws Exception
	{
		// 调用密码机
		String driveData = hisuFormPBOC20DeriveData(dispersion, 1);
		// 链接PATH 和 ATC为过程因子
		String factorData = hisuFormVISAFactorData(processfactor);
		
		// 密码机需要的参数
		String header = "";
	    String cmdCode = "W0";
	    int operateMode = 1;
	    int macMode = 1;
	    int driveTimes = 1;
	    // The 1309b variant sends session mode 3 for the same factor layout for which the 42c
	    // variant sends mode 6.
	    int sesionMode = 3;
	    int padID = 1;		//使用padding
	    String IV = "0000000000000000";
	    int macLenID = 2;
	    
	    Sjj1309HsmCmd comm = new Sjj1309HsmCmdW0(getPath(), "",
	            header, cmdCode, operateMode,
	            macMode, keyIndex, driveTimes,
	            driveData, sesionMode, factorData,
	            padID, IV, indatalen, indata, macLenID, "");
	    MyTcpIPResult ret = comm.excute();
	    return ret;
	}
	
	/**
	* <p>Title: TA_EncryptData_SM</p>
	*
	* <p>Description: SM方式 mac数据传输加解密 </p>
	* @param keyIndex                       密钥索引
	* @param dispersion                     离散因子
	* @param prossfactor                    过程因子
	* @param indata                         输入数据
	* @return MyTcpIPResult                 密码机返回结果
	* @throws Exception
	 */
	public MyTcpIPResult TA_EncryptData_SM(String keyIndex, String dispersion,String prossfactor,
			                               String indata) throws Exception {
	        // 密码机需要的参数
	        int operateMode = 2; // 解密
	        //截取indata的前16位作为输入参数arqc
	        String arqc = indata.substring(0, 16);
	        //截取indata下标17至20的4位作为输入参数arc
	        String arc = indata.substring(17, 21);
	        //分隔符，默认为分号
	        String gap = ";";
	        
	        // The whole indata string is still passed after the two pieces are cut out. Index 16
	        // falls in neither piece, and indata must have at least 21 characters or the substring
	        // calls throw. For a 21-character input, characters 0-15 form arqc, character 16 is
	        // skipped and characters 17-20 form arc.
	        Sjj1309HsmCmd comm = new Sjj1309HsmCmdWG(getPath(), "", operateMode, keyIndex,
	                                                 dispersion,prossfactor,gap,arqc,arc,indata);
	        MyTcpIPResult ret = comm.excute();
	        return ret;
	}
	
	/**
	* <p>Title: TA_GenerateMacTac_SM_MAC</p>
	*
	* <p>Description: SM方式mac相关算法   </p>
	* @param keyIndex                    密钥索引
	* @param dispersion                  离散因子
	* @param prossfactor                 过程因子
	* @param indata                      输入数据
	* @return MyTcpIPResult              密码机返回结果
	* @throws Exception
	 */
	public MyTcpIPResult TA_GenerateMacTac_SM_MAC(String keyIndex, String dispersion,
	                                                  String prossfactor,
                                                     String indata) throws Exception {

		String keyType = "";
		// Only the exact strings "236" and "237" select key type "309"; any other index, including
		// "0236", uses "109".
		if(keyIndex.equals("236") || keyIndex.equals("237")){
			keyType = "309";
		}else{
			keyType = "109";
		}

	    // 密码机需要的参数
	    int operateMod = 1;
	    // Scheme 4 is used only here; the other 1309b commands in this class send plan id 0.
	    int schemeId = 4;
	    // 离散次数是1，不需要第二离散因子
	    int driveTimes = 1;
	    // padding模式设置为1
	    int padId = 1;
	    // 初始向量全零
	    String IV = "00000000000000000000000000000000";
	    // 运算数据长度为数据字符串除以2
	    int indataLen = indata.length() / 2;
	    // 设置mac长度获取模式
	    int macLen = 2;
	    // 不进行mac校验
	    String checkData = null;

		// The dispersion and process factors are passed raw, without the derivation formatting
		// that every other method in this class applies first.
		Sjj1309HsmCmd comm = new Sjj1309HsmCmdWD(getPath(), "",operateMod,
				                                     schemeId, keyType, keyIndex,
				                                     driveTimes, dispersion,
				                                     prossfactor, padId, IV,
				                                     indataLen, indata,
				                                     macLen, checkData);

		// The length sent is half the character count, rounded down: a 32-character input gives
		// 16, and a 33-character input also gives 16.
		MyTcpIPResult ret = comm.excute();
		return ret;
	}
}
