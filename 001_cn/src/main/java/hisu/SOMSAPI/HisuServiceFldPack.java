package hisu.SOMSAPI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import cn.landaria.connPool.commons.HisuDataCharacterSet;

public class HisuServiceFldPack
{
	private static Log logger = LogFactory.getLog(HisuCommWithHsm.class);

	/*
	* function		:将字段打包成符合REST的字串，最后返回该字串
	* @param1   			:打包字段的名称
	* @param1_1			:待打包的数据
	* @param2			:待打包的数据的长度
	* @return			:返回的符合REST的字串 :
	* 					  lenOfName(4 bytes, in ascii) + name(char[lenOfName]) + lenOfValue (4 bytes, in ascii) + value(char[lenOfValue])
	* detail			:
	* throws		:尝试使用错误的参数作为函数参数
	*/
	public String putFldIntoStr( String name, String inValue, int lenOfInValue )
		throws Exception
	{
		// A null inValue throws NullPointerException here; an empty value or a negative length is
		// rejected.
		if( (lenOfInValue<0) || (inValue.length()==0) )
			throw new Exception("in PutFldIntoStr:: parameter error!\n");
		else if( lenOfInValue > 9999 ) {
			// The value length is written as 4 ASCII digits, so 9999 is the largest that fits. The
			// header carries lenOfInValue as passed, so it must equal the value's real length. For
			// example, name "mac", value "1A2B" and length 4 give "0003mac00041A2B".
			throw new Exception("in PutFldIntoStr:: int parameter error!\n");
		}

		String                 tmpBuf ="";
		tmpBuf						 = printCStyle( 4, name.length()    )+
					                   name                                               +
					                   printCStyle( 4, lenOfInValue );
        tmpBuf                         = tmpBuf                                           +
					                   inValue;

		return tmpBuf;
	}

	/*
	* function		:将字段打包成符合REST的字串，最后返回该字串
	* @param1   			:打包字段的名称
	* @param1_1			:待打包的数据
	* @param2			:待打包的数据的长度
	* @return			:返回的符合REST的字串 :
	* 					  lenOfName(4 bytes, in ascii) + name(char[lenOfName]) + lenOfValue (4 bytes, in ascii) + value(byte[lenOfValue])
	* detail			:
	* throws		:尝试使用错误的参数作为函数参数
	*/
	public byte[] putBitFldIntoStr( String name, byte[] inValue, int lenOfInValue )
		throws Exception
	{
		if( (lenOfInValue<0) || (inValue.length==0) )
			throw new Exception("in PutBitFldIntoStr:: parameter error!\n");
		else if( lenOfInValue > 9999 ) {
			throw new Exception("in PutBitFldIntoStr:: int parameter error!\n");
		}

		String                 tmpBuf ="";
		tmpBuf						 = printCStyle( 4, name.length()    )+
					                   name                                               +
					                   printCStyle( 4, lenOfInValue );

		// Only the header goes through String.getBytes(). The value bytes are appended unchanged,
		// so binary data is not re-encoded.
		return bytePlusByte( tmpBuf.getBytes(), inValue );
	}

	/*
	* function		:读取输入字串中指定的字段并返回该字段的值.
	* @param1   			:查找的字段的名称
	* @param1_1			:原始字串
	* @param2			:原始字串的长度
	* @return			:需要提取的字段的值
	* detail			:因为涉及到1-9999的字段长度，可能有大于1个字节的值，因此
	*				     最后的data字段，现长度为1-9999个字节，即不直接返回byte
	* throws		:试图查找的字段不存在
	*/
	public String readFldFromStr( String inBufStr, int lenOfBuf, String name )
		throws Exception
	{
		// The buffer holds a 3-digit field count, then for each field a 4-digit tag length, the
		// tag, a 4-digit value length and the value. For example: "001" + "0003mac" + "0004" +
		// "1A2B".
		if( (inBufStr.length()==0) || (lenOfBuf<(3)) )
	 		throw new Exception("in ReadFldFromStr:: parameter error!\n" + inBufStr );

	 	int fldNum = getLenOfFld( inBufStr, 0, 3 );
		if( fldNum <= 0 )
			throw new Exception("in ReadFldFromStr:: lenOfFld error!\n" + inBufStr );

		int	i;
		int begin = 3;	//skip the 3-byte field count

		for( i=0; i<fldNum; i++ ) {

			 // Each field needs at least its 4-digit tag length after begin. This is measured
			 // against lenOfBuf, not the string itself.
			 if( (begin+4) >=lenOfBuf )
			 	throw new Exception("in ReadFldFromStr:: fldTag "+name+" not exists!\n" + inBufStr );

			 int    lenOfFldTag = getLenOfFld( inBufStr, begin, 4 );
			 begin += 4;
			 String fldTag      = getSubStr( inBufStr, begin, lenOfFldTag );
			 begin += lenOfFldTag;

			 int    lenOfFld    = getLenOfFld( inBufStr, begin, 4 );
			 begin += 4;

			 // Tags compare case-sensitively and the first match wins, so a later field with the
			 // same tag is never read.
			 if( fldTag.equals(name) ) {
			 	if( lenOfFld < 0 )
			 		throw new Exception("in ReadFldFromStr:: fldLen < 0\n" + inBufStr );

				 byte[] tmpData = inBufStr.getBytes("ISO-8859-1");
			 	 String rtStr=new String( tmpData, begin, lenOfFld, HisuDataCharacterSet.getCharSetName() );
				 return rtStr;
			 }
			 else //fldTag not matches name, so skip it
				 begin += lenOfFld;
		}//for( i=0; i<fldNum; i++ )

		// Reached when all fldNum fields were skipped without a match.
		throw new Exception("in ReadFldFromStr:: fldTag "+name+" does not exists!\n" + inBufStr );
	}

	/*
	* function		:读取输入字串中指定的字段并返回该字段的值.
	* @param1   			:查找的字段的名称
	* @param1_1			:原始字串
	* @param2			:原始字串的长度
	* @return			:需要提取的字段的值
	* detail			:因为涉及到1-9999的字段长度，可能有大于1个字节的值，因此
	*				     最后的data字段，现长度为1-9999个字节，即不直接返回byte
	* throws		:试图查找的字段不存在
	*/
	public String readBitFldFromStr( String inBufStr, int lenOfBuf, String name )
		throws Exception
	{
		if( (inBufStr.length()==0) || (lenOfBuf<(3)) )
	 		throw new Exception("in ReadBitFldFromStr:: parameter error!\n" + inBufStr );

	 	int fldNum = getLenOfFld( inBufStr, 0, 3 );
		if( fldNum <= 0 )
			throw new Exception("in ReadBitFldFromStr:: lenOfFld error!\n" + inBufStr );

		int	i;
		int begin = 3;	//skip the 3-byte field count

		for( i=0; i<fldNum; i++ ) {

			 if( (begin+4) >=lenOfBuf )
			 	throw new Exception("in ReadBitFldFromStr:: fldTag "+name+" not exists!\n" + inBufStr );

			 int    lenOfFldTag = getLenOfFld( inBufStr, begin, 4 );
			 begin += 4;
			 String fldTag      = getSubStr( inBufStr, begin, lenOfFldTag );
			 begin += lenOfFldTag;

			 int    lenOfFld    = getLenOfFld( inBufStr, begin, 4 );
			 begin += 4;

			 if( fldTag.equals(name) ) {
			 	if( lenOfFld < 0 )
			 		throw new Exception("in ReadBitFldFromStr:: fldLen < 0\n" + inBufStr );

		 	 	 String rtStr = inBufStr.substring( begin, begin+ lenOfFld );
				 rtStr.getBytes( "ISO-8859-1" );
				 return rtStr;
			 }
			 else //fldTag not matches name, so skip it
				 begin += lenOfFld;
		}//for( i=0; i<fldNum; i++ )

		throw new Exception("in ReadBitFldFromStr:: fldTag "+name+" does not exists!\n" + inBufStr );
	}

	/**
	 * Left-pads with zeros to len characters and never truncates: (4, 7) gives "0007", (4, 12345)
	 * gives "12345", and (4, -5) gives "00-5".
	 */
	public String	printCStyle( int len, int source )
	{
		String out = String.valueOf( source );
		while( out.length()<len )
			out	= "0" + out;
		return out;
	}

	private byte[] bytePlusByte( byte[] res, byte[] req )
		throws Exception
	{
		byte[] tmpres = new byte[res.length + req.length];
		int i=0,j=0;
		for ( i = 0; i < res.length; i++ )
		  tmpres[i] = res[i];
		for ( j = 0; j < req.length; j++ )
		  tmpres[i + j] = req[j];
		return tmpres;
	}

	/**
	 * Parses len characters at character offset bengin as a decimal number. Leading zeros are allowed
	 * ("0012" is 12); non-digits throw NumberFormatException.
	 */
	private int getLenOfFld( String s, int bengin, int len )
	{
		String  ks = s.substring( bengin, bengin + len );
		Integer ts = new Integer( ks );
		return ts;
	}

	private String getSubStr( String s, int bengin, int len )
	{
		String ks = "";
		ks = s.substring(bengin, bengin + len );
		return ks;
	}
}
