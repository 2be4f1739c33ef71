/*
 * Defines string constants that give each named field its key text, for example "encrypt_mode",
 * "pinBlock" or "keyByLMK". The constants cover PIN handling, MAC computation, key wrapping under
 * LMK, KEK, ZMK and TMK, RSA and SM2 key parts, signatures, certificates and IC-card data. The
 * class has no methods and no instance state, so code reads these static fields directly by name.
 * Most values are camel-case words, but a few are three-digit strings, and several constants share
 * one value under different names. Code should therefore match on the stored value, not on the
 * constant's name.
 */
package cn.landaria.connPool.commons;

public class HisuServiceFldTagDef {

	
    /**
     * This is the only field declared static final with a literal, so it is a compile-time
     * constant copied into any class that uses it, and those classes must be recompiled if its
     * value changes. Every other tag below is a plain static field that is read at run time and
     * can be reassigned.
     */
    public static final String conPackFldTagencrypt_mode = "encrypt_mode";
    /**
     * The value keeps the capital F and the digits, so "Field55" and a spelling such as "field55"
     * are different strings under String.equals.
     */
    public static String conPackFldTagField55 = "Field55";     //55域
    public static String conPackFldTagModeFlag = "modeFlag"; //模式标识
    public static String conPackFldTagTransChanel = "transChanel"; //交易渠道
    public static String conPackFldTagTransArea = "transArea"; //交易场地
    public static String conPackFldTagTransType = "transType"; //交易类型
    public static String conPackFldTagTrack2 = "track2"; //二磁道
    public static String conPackFldTagClientIPAddr = "clientIPAddr"; //客户端IP 地址
    public static String conPackFldTagPincMode = "pinEncMode"; //PIN 加密模式
    /**
     * ARC, ARPC and ARQC are stored upper-case, while their companion data tag "dataToARQC" starts
     * in lower case.
     */
    public static String conPackFldTagARC = "ARC";
    public static String conPackFldTagARPC = "ARPC";
    public static String conPackFldTagARQC = "ARQC";
    public static String conPackFldTagDataToARQC = "dataToARQC"; //ARQC 计算数据
    public static String conPackFldTagIndexOfCFCAVK = "indexOfCFCAVK";
    public static String conPackFldTagCRLMsg = "CRLMsg";
    public static String conPackFldTagCRLFileName = "CRLFileName";
    /**
     * The names run against the values here: conPackFldTagCVV holds "CardVerifyValue" and
     * conPackFldTagCardCVV holds "CVV", so choose the constant by the string you need.
     */
    public static String conPackFldTagCVV = "CardVerifyValue"; //卡验证值
    public static String conPackFldTagCardCVV = "CVV"; //卡验证值    
    public static String conPackFldTagPKByDER = "PKByDER"; //DER 格式公钥
    public static String conPackFldTagHashID = "hashID";
    
    /**
     * "HMAC" and "dataToHMAC" are separate keys, one for the result and one for its input,
     * mirroring the MAC and dataToMAC pair further down.
     */
    public static String conPackFldTagHMAC = "HMAC"; //HMAC
    public static String conPackFldTagDataToHMAC = "dataToHMAC"; //待HMAC 数据
    public static String conPackFldTagKeyByKEK = "keyByKEK"; //KEK 加密的密钥密文
    /**
     * Suffixed variants like this one differ from their base tag only by the trailing "01", which
     * gives two values of the same kind separate keys when they are used side by side.
     */
    public static String conPackFldTagKeyByKEK01 = "keyByKEK01"; //KEK 加密的密钥密文
    
    public static String conPackFldTagRootKeyByLMK = "rootKeyByLMK"; //LMK 加密的根密钥密文
    public static String conPackFldTagKeyByLMK = "keyByLMK"; //LMK 加密密钥密文
    public static String conPackFldTagKeyByLMK01 = "keyByLMK01"; //LMK 加密密钥密文
    
    /**
     * "MAC" and the "mac" of conPackFldTagMac differ only in case, so String.equals keeps them
     * apart while equalsIgnoreCase would merge them.
     */
    public static String conPackFldTagMAC = "MAC"; //MAC 值
    public static String conPackFldTagMacData = "macData"; //MAC 数据
    public static String conPackFldTagMacType = "macType"; //MAC 运算类型
    public static String conPackFldTagMac = "mac"; //MAC 值
    public static String conPackFldTagPinBlock = "pinBlock"; //PIN Block
    /**
     * The same value spelled "pinOffset" is also reused as a DES data offset according to its
     * comment, so one key can serve both meanings.
     */
    public static String conPackFldTagPinOffset = "pinOffset"; //PIN Block or DES 加解密数据偏移量
    /**
     * The value "ciperPin" (without the h) is also held by conPackFldTagciperPin near the end, and
     * both names produce the identical key.
     */
    public static String conPackFldTagCiperPin = "ciperPin"; //PIN Block or DES 加解密数据密文
    /**
     * These three tags keep snake_case values ("pin_padding_mode", "encrypt_mode1", "iv_mode")
     * unlike the camel-case tags around them, and code must use them exactly as written.
     */
    public static String conPackFldTagpin_padding_mode = "pin_padding_mode"; //pin 加解密数据密文填充方式
    public static String conPackFldTagencrypt_mode1 = "encrypt_mode1"; //pin 加解密方式
    public static String conPackFldTagiv_mode = "iv_mode"; //向量
    
    
    
    
    /**
     * "plainPin" is the clear counterpart of "ciperPin", and the two are distinct keys.
     */
    public static String conPackFldTagPlainPin = "plainPin"; //PIN Block or DES 加解密数据明文
    /**
     * conPackFldTagDesCiperPin below holds the same "DesciperPin" value, so the two names are
     * interchangeable.
     */
    public static String conPackFldTagDesciperPin = "DesciperPin"; //DES 解密原PIN 密文
    public static String conPackFldTagkeyValueByPK = "keyValueByPK"; //PK 加密的密钥
    /**
     * The value "checkValue" is also held by conPackFldTagCheckValue, so the two names differ only
     * in the case of one letter and give the same key.
     */
    public static String conPackFldTagcheckValue = "checkValue"; //密钥校验值
    public static String conPackFldTagPKCS7Info = "PKCS7Info"; //PKCS7
    public static String conPackFldTagPKCS7Msg = "PKCS7Msg"; //PKCS7
    
    
    /**
     * The value is the three-digit string "033" rather than a descriptive word, so it only matches
     * a field keyed by exactly those characters.
     */
    public static String conPackFldTagciperPinByZPK = "033"; //ZPK 加密的PIN 密文
    public static String conPackFldTagLenOfRSA = "lenOfRSA"; //RSA 密钥长度
    public static String conPackFldTagLenOfSM2 = "lenOfSM2"; //SM2 密钥长度
    /**
     * The RSA private-key component tags all end in "OfVK", and dOfVK, which carries no RSA label
     * in its comment, follows the same pattern.
     */
    public static String conPackFldTagDmp1OfVK = "dmp1OfVK"; //RSA 私钥DmP1值
    public static String conPackFldTagDmq1OfVK = "dmq1OfVK"; //RSA 私钥DmQ1值
    public static String conPackFldTagDOfVK = "dOfVK"; //私钥D值
    public static String conPackFldTagIqmpOfVK = "iqmpOfVK"; //RSA 私钥IqmP值
    public static String conPackFldTagPOfVK = "pOfVK"; //RSA 私钥P值
    public static String conPackFldTagQOfVK = "qOfVK"; //RSA 私钥Q值
    public static String conPackFldTagTC = "TC"; //TC 代码
    public static String conPackFldTagDataToTC = "dataToTC"; //TC 代码计算数据
    /**
     * The value adds a "tag" prefix that the constant name lacks ("tag9F10" for
     * conPackFldTag9F10), and the same holds for tag5F24 below.
     */
    public static String conPackFldTag9F10 = "tag9F10"; //55域tag9F10
    public static String conPackFldTagKeyByUKeyPK = "keyByUKeyPK"; //UKEY加密密钥密文
    public static String conPackFldTagOldKeyValueByLmk = "oldKeyValueByLmk"; //旧的LMK 加密下的密钥密文
    public static String conPackFldTagKeyValueByLmk = "keyValueByLmk"; //新的LMK 加密下的密钥密文
    public static String conPackFldTag5F24 = "tag5F24"; //55域tag5F24
    public static String conPackFldTagSecuMode = "secuMode"; //安全模式
    public static String conPackFldTagKekSKFlag = "kekSKFlag"; //KEK角色标识
    public static String conPackFldTagKekSKGene = "kekSKGene"; //KEK因子
    public static String conPackFldTagKekType = "kekType"; //KEK算法类型
    public static String conPackFldTagKekDispTimes = "kekDispTimes"; //KEK分量数
    /**
     * conPackFldTagKeyDispData further down is also set to "kekDispData", not "keyDispData", so
     * both constants give this same key.
     */
    public static String conPackFldTagKekDispData = "kekDispData"; //KEK分量数据
    public static String conPackFldTagPackName = "packName"; //包名
    public static String conPackFldTagLocalIPAddr = "localIPAddr"; //本地IP 地址
    public static String conPackFldTagTestingData = "testingData"; //外挂PIN 加密机测试数据
    public static String conPackFldTagTestingAnswer = "testingAnswer"; //外挂PIN 加密机测试答案
    public static String conPackFldTagIV = "IV"; //向量
    public static String conPackFldTagKEK = "KEK"; //KEK
    public static String conPackFldTagKEKSN = "KEKSN"; //KEK SN
    public static String conPackFldTagKeyValueByKey = "keyValueByKey"; //指定密钥加密的密钥密文
    public static String conPackFldTagPort = "port"; //端口
    public static String conPackFldTagLenOfMAC = "lenOfMAC"; //MAC 长度
    public static String conPackFldTagDesignID = "designID";
    public static String conPackFldTagDesignID01 = "designID01";
    public static String conPackFldTagServiceCode  = "serviceCode";//服务编码
    public static String conPackFldTagKeyByPK  = "keyByPK";//公钥加密的密钥

    public static String conPackFldTagRemainPK = "remainPK"; //公钥mod
    /**
     * Unlike conPackFldTagPKByDER's "PKByDER", this tag's value is the string "212", so the two
     * never match each other.
     */
    public static String conPackFldTagPKByDEROldVer = "212"; 
    public static String conPackFldTagExponentOfPK = "exponentOfPK"; //公钥exp
    public static String conPackFldTagTellerNo = "tellerNo"; //操作员编码
    public static String conPackFldTagTellerRole = "tellerRole"; //操作员角色
    public static String conPackFldTagSKGene = "SKGene"; //种子密钥因子
    public static String conPackFldTagEncMode = "encMode"; //加解密模式
    public static String conPackFldTagClearText = "clearText"; //明文
    public static String conPackFldTagLenOfClearText = "lenOfClearText"; //明文长度
    public static String conPackFldTagMDK = "MDK"; //主密钥
    public static String conPackFldTagMDKSN = "MDKSN"; //主密钥序列号
    public static String conPackFldTagDataToMAC = "dataToMAC";
    /**
     * These node tags use the "conf" prefix, but that only changes the Java name.
     * confPackFldTagNodeID02 and conPackFldTagNodeID02 both hold "nodeID02".
     */
    public static String confPackFldTagNodeID = "nodeID";
    public static String confPackFldTagNodeID01 = "nodeID01";
    public static String confPackFldTagNodeID02 = "nodeID02";
    public static String confPackFldTagNodeModelID = "nodeModelID";
    
    
    public static String conPackFldTagStaticDataByVK = "staticDataByVK";
    public static String conPackFldTagStaticData = "staticData"; //静态数据
    public static String conPackFldTagUDK = "UDK"; //UDK
    public static String conPackFldTagDispTimes = "dispTimes"; //分量份数
    public static String conPackFldTagDispData = "dispData"; //分量数据
    /**
     * The name says Key, but the value is "kekDispData", identical to conPackFldTagKekDispData.
     */
    public static String conPackFldTagKeyDispData = "kekDispData"; //分量数据
    
    /**
     * "PK" here and the "pk" of conPackFldTagPk differ only in case, so they stay distinct under
     * equals.
     */
    public static String conPackFldTagPK = "PK"; //公钥
    public static String conPackFldTagHsmRequestData = "hsmRequestData"; //加密机请求数据
    public static String conPackFldTagHsmResponseData = "hsmResponseData"; //加密机响应数据

    public static String conPackFldTagAlgMode = "algMode"; //算法模式
    public static String conPackFldTagCipherTextType = "cipherTextType"; //密文类型
    public static String conPackFldTagKeyID = "keyID"; //密钥标识
    /**
     * The key-name tag is the three-digit string "001", while the neighbouring key tags such as
     * keyID and keyType are words.
     */
    public static String conPackFldTagKeyName = "001"; //密钥名称
    public static String conPackFldTagOutMode = "outMode"; //输出模式
    public static String conPackFldTagKeyType = "keyType"; //密钥类型
    public static String conPackFldTagKeyType01 = "keyType01"; //密钥类型
    public static String conPackFldTagKeyTypeFlag = "keyTypeFlag"; //密钥类型标识
    public static String conPackFldTagMacIV = "macIV"; //MAC运算初始向量
    public static String conPackFldTagMacOffset = "macOffset"; //MAC运算偏移量
    public static String conPackFldTagMacPadding = "macPadding"; //MAC运算填充方式
    public static String conPackFldTagEncOffset = "encOffset"; //加密运算偏移量
    public static String conPackFldTagEncPadding = "encPadding"; //加密运算填充方式
    /**
     * The name is spelled with "Tab" rather than "Tag", but it works like every other tag: only
     * the string "keyModelID" matters.
     */
    public static String conPackFldTabKeyModelID = "keyModelID"; //密钥模型标识
    public static String conPackFldTagKeyVersion = "keyVersion"; 
    public static String conPackFldTabKeyModelID01 = "keyModelID01"; //密钥模型标识
    public static String conPackFldTagKeyIndex = "keyIndex"; //密钥索引
    public static String conPackFldTagKeyIndex01 = "keyIndex01"; //密钥索引
    /**
     * This duplicates the "checkValue" value of conPackFldTagcheckValue above.
     */
    public static String conPackFldTagCheckValue = "checkValue"; //密钥校验值
    public static String conPackFldTagKeyValue  = "keyValue"; //密钥值
    public static String conPackFldTagSM2keyIndex1 = "SM2keyIndex1"; //sm2索引
    public static String conPackFldTagsrcZPKValue = "srcZPKValue"; 
    public static String conPackFldTagsrcPinKeyValue = "srcPinKeyValue"; 
    public static String conPackFldTagsrcPinFormat = "srcPinFormat"; 
    
   
    public static String conPackFldTagSM2PK = "SM2PK"; //SM2公钥
    public static String conPackFldTagauthData = "authData"; //认证数据
    public static String conPackFldTagPKMAC = "PKMAC"; //公钥MAC
    public static String conPackFldTagDesCiperPin = "DesciperPin"; //目标DES密文PIN码
    /**
     * The "Old" variant uses the value "034", while conPackFldTagDesCiperPin on the previous line
     * holds "DesciperPin", so the two are different keys.
     */
    public static String conPackFldTagDesCiperPinOld = "034"; //目标DES密文PIN码
    /**
     * "DesTpk" capitalises its first letter, whereas the source-side "srcTpk" does not, so both
     * spellings must be kept as written.
     */
    public static String conPackFldTagDesTPK = "DesTpk"; 
    public static String conPackFldTagDstIV = "dstIV"; //目标向量
    public static String conPackFldTagDstMode = "dstMode"; //目标模式
    public static String conPackFldTagDstAlgMode = "dstAlgMode"; //目标算法模式
    public static String conPackFldTagDstPadding = "dstPadding"; //填充模式
    public static String conPackFldTagSign = "sign"; //签名
    
    
    public static String conPackFldTagSignPaddingID = "signPaddingID"; 
    public static String conPackFldTagSignData = "signData"; 
    public static String conPackFldTagUnSignData = "unSignData"; 
    /**
     * The constant is named SignAlgorithmID, but its value is just "algorithmID", without any sign
     * prefix.
     */
    public static String conPackFldTagSignAlgorithmID = "algorithmID";//签名算法标识
  
    
    public static String conPackFldTagDataBlockTag = "dataBlockTag"; //数据块标签
    public static String conPackFldTagDataBlockIdx = "dataBlockIdx"; //数据块序号
    public static String conPackFldTagDataTypeFlag = "dataTypeFlag"; //数据类型标识
    public static String conPackFldTagCipherText = "cipherText"; //加密数据
    public static String conPackFldTagDstCipherText = "dstCipherText"; //目标加密数据

    public static String conPackFldTagPlainText = "plainText"; //解密数据
    public static String conPackFldTagPaddingFlag = "paddingFlag"; //填充标识

    public static String conPackFldTagRandData = "randData"; //随机数
    public static String conPackFldTagLenOfRandData = "lenOfRandData"; //随机数长度
    public static String conPackFldTagFeatureCodes = "featureCodes"; //应用组件列表
    public static String conPackFldTagAppNo = "AppNo"; //APP编号
    /**
     * The App ID tag is the string "207", while the nearby AppNo and appInstId tags are words.
     */
    public static String conPackFldTagIDOfApp = "207"; //APPID
    public static String conPackFldTagAppInstId = "appInstId";
    public static String conPackFldTagUserID = "userID"; //用户标识 
    public static String conPackFldTagExpires = "expires"; //过期时间
        //密钥转加密
    public static String conPackFldTagSrcTPK = "srcTpk"; 
    public static String conPackFldTagSrcIV = "srcIV"; 
    public static String conPackFldTagSrcMode = "srcMode"; 
    public static String conPackFldTagSrcAlgMode = "srcAlgMode"; 
    public static String conPackFldTagSrcPadding = "srcPadding"; 
    public static String conPackFldTagRemoteIPAddr = "remoteIPAddr"; 
    public static String conPackFldTagDigest = "digest"; 
    
    public static String conPackFldTagDigestMode = "digestMode"; 
    public static String conPackFldTagIsSignDigest = "isSignDigest"; 
    public static String conPackFldTagUDKGene = "UDKGene"; 
    public static String conPackFldTagAccNo = "accNo";
    /**
     * The Old variant of accNo is the string "041", while accNo01 below keeps the word form.
     */
    public static String conPackFldTagAccNoOld = "041";
    public static String conPackFldTagAccNo01 = "accNo01"; 
    public static String conPackFldTagData = "data";     
    public static String conPackFldTagOperID = "operID"; 
    public static String conPackFldTagCertFormat = "certFormat";//证书格式 
    public static String conPackFldTagCertData = "certData";   //证书内容 
    public static String conPackFldTagCertVerifyCode = "certVerifyCode"; //证书签名值
    public static String conPackFldTagCertExpires = "certExpires";//证书过期时间
    public static String conPackFldTagBatchNo = "batchNo";
	 /**
	  * Lower-case "pk" here is separate from the upper-case "PK" of conPackFldTagPK.
	  */
	 public static String conPackFldTagVkByKEK="vkByKEK"; //KEK加密的私钥密文
	 public static String conPackFldTagPk="pk"; //公钥

    public static String conPackFldTagLenOfPlainText = "lenOfPlainText"; //明文长度
    public static String conPackFldTagSizeOfCipherText = "sizeOfCipherText"; //密文长度
    public static String conPackFldTagSizeOfCVK = "sizeOfCVK"; //CVK长度
    public static String conPackFldTagSizeOfCheckValue = "sizeOfCheckValue"; //校验值长度
    public static String conPackFldTagSizeOfCheckValue01 = "sizeOfCheckValue01"; //校验值长度
    public static String conPackFldTagCheckValue01 = "checkValue01"; //密钥校验值
    public static String conPackFldTagCVK = "CVK"; //CVK
    /**
     * "account" is a separate key from "accNo" and "srcAccount"/"dstAccount", so each has to be
     * filled under its own tag.
     */
    public static String conPackFldTagAccount = "account"; //主账号
    public static String conPackFldTagSizeOfCVV = "sizeOfCVV"; //cvv值长度
    public static String conPackFldTagKeyLen = "keyLen"; //密钥长度
    public static String conPackFldTagSizeOfKeyValue = "sizeOfKeyValue"; //传入密钥密文长度
    public static String conPackFldTagSizeOfKeyValueByLmk = "sizeOfKeyValueByLmk"; //输出密钥密文长度
    public static String conPackFldTagSizeOfBuf = "sizeOfBuf"; //输出密钥密文缓冲区长度
    public static String conPackFldTagKeyValueChecked = "keyValueChecked"; //传入密钥密文
    public static String conPackFldTagTmkByZmk = "tmkByZmk"; //被ZMK加密的TMK密文
    /**
     * "keyByZmk" and the "keyByZMK" of conPackFldTagkeyByZMK differ only in the case of "MK", so
     * they are distinct keys under equals.
     */
    public static String conPackFldTagKeyByZmk = "keyByZmk"; //被ZMK加密的密钥密文
    public static String conPackFldTagKeyByZmk01 = "keyByZmk01";//被ZMK加密的密钥密文
    public static String conPackFldTagKeyByTmk = "keyByTmk"; //被TMK加密的密钥密文
    public static String conPackFldTagKeyByTmk01 = "keyByTmk01";  //被TMK加密的密钥密文
    public static String conPackFldTagSizeOfKey = "sizeOfKey";  //被加密的密钥密文长度
    public static String conPackFldTagSizeOfKey01 = "sizeOfKey01";  //被加密的密钥密文长度
    public static String conPackFldTagLenOfDataToMAC = "lenOfDataToMAC"; //MAC数据长度
    public static String conPackFldTagSizeOfMAC = "sizeOfMAC"; //MAC值长度
    public static String conPackFldTagZpkByZmk = "zpkByZmk"; //ZPK密文
    public static String conPackFldTagSrcPinBlock = "srcPinBlock"; //源PIN密文
    public static String conPackFldTagDstPinBlock = "dstPinBlock"; //目标PIN密文
    public static String conPackFldTagOddFlag = "oddFlag"; //格式标识
    public static String conPackFldTagUDKGene01 = "UDKGene01"; //UDK因子
    public static String conPackFldTagSKGene01 = "SKGene01"; //分量因子
    public static String conPackFldTagSKMode = "SKMode"; //模式
    public static String conPackFldTagSKMode01 = "SKMode01"; //模式
    /**
     * This differs from conPackFldTagKeyByZmk only in case, so mixing them up yields a key that an
     * exact comparison will not find.
     */
    public static String conPackFldTagkeyByZMK = "keyByZMK"; //ZMK密文

    //转加密
    public static String conPackFldTagSrcAccount = "srcAccount";
    public static String conPackFldTagDstAccount = "dstAccount";
    public static String conPackFldTagBranchID = "branchID";
    public static String conPackFldTagLenOfKeyValue = "lenOfKeyValue";
    
    public static String conPackFldTagRandDataValue = "randDataValue";
    public static String conPackFldTagBalance = "balance";
    public static String conPackFldTagMAC2 = "MAC2";
    public static String conPackFldTagM1 = "M1";
    public static String conPackFldTagM2 = "M2";
    public static String conPackFldTagM3 = "M3";
    public static String conPackFldTagM4 = "M4";
    public static String conPackFldTagOutData = "outData";
    public static String conPackFldTagAmount = "amount";

    public static String conPackFldTagPrivateData = "privateData"; //私有化因子 
    /**
     * The names do not match the values here: the extension flag is keyed "PADTag" and the
     * message-level flag "MsgTag".
     */
    public static String conPackFldTagExtFlag = "PADTag"; //扩展域标识
    public static String conPackFldTagMsgVerFlag = "MsgTag"; //报文级标识
    
    public static String conPackFldTagLenOfSignData = "lenOfSignData"; //被签名数据长度
    public static String conPackFldTagLenOfSign = "lenOfSign"; //数字签名长度
    public static String conPackFldTagDesignID02 = "designID02";
    /**
     * This repeats the "nodeID02" value of confPackFldTagNodeID02, so either name produces the
     * same key.
     */
    public static String conPackFldTagNodeID02 = "nodeID02";
    public static String conPackFldTagKeyModelID02 = "keyModelID02";
    public static String conPackFldTagESAM = "ESAM";
    
    public static String conPackFldTagSerialNO = "serialNO"; //设备序列号
    public static String conPackFldTagSizeOfSign = "sizeOfSign"; //签名值长度
    public static String conPackFldTagBtn = "btn"; //按键ID
    public static String conPackFldTagChkm = "chkm"; //芯片模式号
    public static String conPackFldTagSecretKeyValue = "secretKeyValue"; //密文密钥值
    public static String conPackFldTagPublicKeyValue = "publicKeyValue"; //公钥值
    public static String conPackFldTagAppCert = "appCert"; //APP 证书
    public static String conPackFldTagAppPkRemain = "appPkRemain"; //APP 公钥
    public static String conPackFldTagAppPkExp = "appPkExp"; //APP公钥指数
    public static String conPackFldTagCipherPin = "cipherPin"; //PIN密文
    public static String conPackFldTagCipherPin01 = "cipherPin01"; //PIN密文
    public static String conPackFldTagOldPin = "oldPin"; //旧PIN码
    public static String conPackFldTagNewPin = "newPin"; //新PIN码
    public static String conPackFldTagPreffix = "preffix"; //前缀
    public static String conPackFldTagSuffix = "suffix"; //后缀
    public static String conPackFldTagHashMode = "hashMode"; //Hash算法
    public static String conPackFldTagEncDivisor = "encDivisor"; //加密因子


    /**
     * The SIGN_ tags use upper-case values with underscores, while signCertDN keeps camel case,
     * and the exact form has to be preserved.
     */
    public static String confPackFldTagSignCertDN = "signCertDN"; //签名证书DN
    public static String confPackFldTagSIGN_TEXT = "SIGN_TEXT"; //签名原文
    public static String confPackFldTagSIGN_SUBJECT = "SIGN_SUBJECT"; //证书主题DN
    public static String confPackFldTagSIGN_SER_NUMBER = "SIGN_SER_NUMBER"; //证书序列号
    public static String confPackFldTagSIGN_ISSUER_SUBJECT = "SIGN_ISSUER_SUBJECT"; //签发者DN
    public static String confPackFldTagSIGN_START_TIME = "SIGN_START_TIME"; //有效期开始时间
    public static String confPackFldTagSIGN_END_TIME = "SIGN_END_TIME"; //有效期结束时间
    public static String confPackFldTagSIGN_FLAG = "SIGN_FLAG"; 
    public static String confPackFldTagSIGN_CERT = "SIGN_CERT"; //签名证书
        
    public static String confPackFldTagCert = "cert"; //证书
    public static String confPackFldTagBindMsgB64 = "bindMsgB64"; //绑定信息
    public static String confPackFldTagBindMsg = "bindMsg"; //绑定信息
    public static String confPackFldTagBankName = "bankName"; //发行机构名称
    public static String confPackFldTagBankID = "bankID"; //发行机构代码
    public static String confPackFldTagCertID = "certID"; //证书ID
    public static String confPackFldTagOption = "option"; //选项
    public static String confPackFldTagSignedMsg = "signedMsg";

    public static String confPackFldTagFlag = "flag"; //标识
    
    public static String confPackFldTagDerCodeMode = "derCodeMode";
    public static String confPackFldTagBase64CodeMode = "base64CodeMode";
    
    public static String confPackFldTagDataToSign = "dataToSign";
    public static String confPackFldTagDerPK = "derPK";


    public static String confPackFldTagEncFlag = "encFlag";
    public static String confPackFldTagLenOfPlainData = "lenOfPlainData";
    /**
     * The names say PlainData and CipherData, but the values are "plainText" and "cipherText", the
     * same as conPackFldTagPlainText and conPackFldTagCipherText.
     */
    public static String confPackFldTagPlainData = "plainText";
    public static String confPackFldTagCipherData = "cipherText";
    
    public static String confPackFldTagDN = "DN";
    public static String confPackFldTagSN = "SN"; //证书序列号
    
    public static String confPackFldTagLenOfTellerNo = "lenOfTellerNo";
    public static String confPackFldTagLenOfPreffix = "lenOfPreffix";
    public static String confPackFldTagLenOfSuffix = "lenOfSuffix";
    public static String confPackFldTagSizeOfCiperPin = "sizeOfCiperPin";
    
    
    
    public static String confPackFldTagIsDerPK = "isDerPK";//签名公钥是否DER格式
    public static String confPackFldTagPkFormat = "pkFormat";//签名公钥格式
    /**
     * This Java name differs from conPackFldTagCiperPin only by a lower-case c, and both hold
     * "ciperPin", so they are two handles on one key.
     */
    public static String conPackFldTagciperPin = "ciperPin";
    public static String conPackFldTagPinVer = "pinVer";
    public static String conPackFldTagpinOffset01 = "pinOffset01";
}
