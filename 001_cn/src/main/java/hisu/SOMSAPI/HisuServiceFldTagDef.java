/*
 * Defines the field tag names that label values in a packed message, as public static String
 * fields read through the class name. Each value is text of the kind taken as the name parameter
 * of HisuServiceFldPack.putFldIntoStr and looked up by readFldFromStr, which matches tags with
 * String.equals, so a match must be exact in case and length. The fields are not final, so
 * assigning one changes the tag seen by every later reader of that field in the same class loader.
 */
package hisu.SOMSAPI;

public class HisuServiceFldTagDef
{
	/**
	 * A packed name goes after its length written as four digits by printCStyle, so a tag longer
	 * than 9999 characters would widen that prefix; this 13-character tag packs as 0013 followed
	 * by indexOfCFCAVK.
	 */
	public static String conPackFldTagIndexOfCFCAVK = "indexOfCFCAVK";
	public static String conPackFldTagCVV           = "CardVerifyValue";
	public static String conPackFldTagPKByDER       = "PKByDER";
	public static String conPackFldTagHashID	    = "hashID";
	/**
	 * mac here and MAC at the end differ only in case; since readFldFromStr compares with equals,
	 * a field packed under one is not found by looking up the other.
	 */
	public static String conPackFldTagMac			= "mac";
	public static String conPackFldTagMacData		= "macData";
	public static String conPackFldTagCiperPin		= "ciperPin";
	public static String conPackFldTagPlainPin		= "plainPin";
	/**
	 * Some tags, such as this one, are digit strings rather than words; they are still packed and
	 * compared as text, so 033 packs as 0003033 and a lookup for 33 would not match it.
	 */
	public static String conPackFldTagciperPinByZPK	= "033";
	public static String conPackFldTagLenOfRSA		= "lenOfRSA";
	public static String conPackFldTagDmp1OfVK		= "dmp1OfVK";
	public static String conPackFldTagDmq1OfVK		= "dmq1OfVK";
	public static String conPackFldTagDOfVK			= "dOfVK";
	public static String conPackFldTagIqmpOfVK		= "iqmpOfVK";
	public static String conPackFldTagPOfVK			= "pOfVK";
	public static String conPackFldTagQOfVK			= "qOfVK";
	public static String conPackFldTag9F10    	= "tag9F10";
	public static String conPackFldTagOldKeyValueByLmk    	= "oldKeyValueByLmk";
	public static String conPackFldTagKeyValueByLmk    	= "keyValueByLmk";
	public static String conPackFldTag5F24    	= "tag5F24";
	public static String conPackFldTagPackName	= "packName";
	public static String conPackFldTagLocalIPAddr	= "localIPAddr";
	public static String conPackFldTagTestingData	= "testingData";
	public static String conPackFldTagTestingAnswer	= "testingAnswer";
	public static String conPackFldTagIV			= "IV";
	public static String conPackFldTagKEK			= "KEK";
	public static String conPackFldTagKEKSN			= "KEKSN";
	public static String conPackFldTagKeyValueByKey	= "keyValueByKey";
	public static String conPackFldTagPort			= "port";
	public static String conPackFldTagDesignID		= "designID";
	/**
	 * designID and designID01 are separate tags: lookup compares whole tag strings, so reading
	 * designID never returns the designID01 field even though one name is a prefix of the other.
	 */
	public static String conPackFldTagDesignID01	= "designID01";
	public static String conPackFldTagServiceCode	= "serviceCode";
	public static String conPackFldTagRemainPK		= "remainPK";
	public static String conPackFldTagPKByDEROldVer	= "212";
	public static String conPackFldTagExponentOfPK	= "exponentOfPK";
	public static String conPackFldTagEncMode       = "encMode";
	public static String conPackFldTagMDK           = "MDK";
	public static String conPackFldTagMDKSN         = "MDKSN";
	public static String confPackFldTagNodeID		= "nodeID";
	public static String confPackFldTagNodeID01		= "nodeID01";
	public static String conPackFldTagStaticDataByVK = "staticDataByVK";
	public static String conPackFldTagStaticData    = "staticData";
	public static String conPackFldTagUDK    	    = "UDK";

 	/**
 	 * putFldIntoStr rejects a declared value length above 9999, so request or response data larger
 	 * than that cannot travel under these tags as one field.
 	 */
 	public static String conPackFldTagHsmRequestData   = "hsmRequestData";
	public static String conPackFldTagHsmResponseData  = "hsmResponseData";

	public static String conPackFldTagKeyID            =  "keyID"	   ;
	public static String conPackFldTagKeyName          =  "001"       ;	
	/**
	 * The value keyModelID is what gets packed and compared, so the spelling of this field's
	 * identifier has no effect on the message.
	 */
	public static String conPackFldTabKeyModelID       =  "keyModelID"   ;
	public static String conPackFldTagKeyTypeFlag      =  "keyTypeFlag"   ;
	public static String conPackFldTabKeyModelID01     =  "keyModelID01"  ;
	public static String conPackFldTagKeyIndex		   =  "keyIndex"	   ;
	public static String conPackFldTagKeyIndex01 	   =  "keyIndex01"	   ;
	public static String conPackFldTagCheckValue       =  "checkValue"    ;
	public static String conPackFldTagKeyValue         =  "keyValue"      ;
	public static String conPackFldTagDesCiperPin	   = "DesciperPin";
	public static String conPackFldTagDesCiperPinOld = "034";
	public static String conPackFldTagDesTPK			= "DesTpk"	  ;
	public static String conPackFldTagDstMode			= "dstMode"	  ;
	public static String conPackFldTagSign				= "sign"	  ;
	public static String conPackFldTagSignPaddingID   = "signPaddingID";
	public static String conPackFldTagSignData        = "signData"   ;
	public static String conPackFldTagSignAlgorithmID = "algorithmID"   ;
	public static String conPackFldTagCipherText      = "cipherText" ;
	public static String conPackFldTagAppNo			  = "AppNo"	   ;
	public static String conPackFldTagIDOfApp		  = "207"	   ;
	public static String conPackFldTagUserID         = "userID"      ; 
	public static String conPackFldTagSrcTPK 		 = "srcTpk"      ;
	public static String conPackFldTagSrcMode 		 = "srcMode"     ;
	public static String conPackFldTagRemoteIPAddr	 = "remoteIPAddr";

	public static String conPackFldTagUDKGene        = "UDKGene";
	public static String conPackFldTagAccNo         = "accNo";
	public static String conPackFldTagAccNoOld      = "041";
	public static String conPackFldTagData          = "data";
	public static String conPackFldTagCertFormat    = "certFormat"		;
	public static String conPackFldTagCertData		= "certData"		;
	public static String conPackFldTagCertVerifyCode	= "certVerifyCode"	;
	public static String conPackFldTagCertExpires	= "certExpires"		;
	public static String conPackFldTagTC			= "TC"				;
	public static String conPackFldTagDataToTC		= "dataToTC"		;
	public static String conPackFldTagDataToMAC		= "dataToMAC"		;
	public static String conPackFldTagSKGene		= "SKGene"			;

	public static String conPackFldTagARC			= "ARC"				;
	public static String conPackFldTagARPC			= "ARPC"			;
	public static String conPackFldTagARQC			= "ARQC"			;
	public static String conPackFldTagDataToARQC	= "dataToARQC"		;
	public static String conPackFldTagPlainText		= "plainText"		;

	public static String conPackFldTagMAC			= "MAC"				;
}
