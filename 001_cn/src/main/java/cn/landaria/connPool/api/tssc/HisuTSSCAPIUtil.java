package cn.landaria.connPool.api.tssc;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;

/**
 * TSSC API调用中组包用的一些方法
 */
public class HisuTSSCAPIUtil {

	/**
	 * API报文组包工具类，无构造方法
	 */
	private HisuTSSCAPIUtil(){
		// Throwing here means even a reflective call cannot create an instance. Use only the
		// static methods.
		throw new AssertionError ();
	}

	/** 报文组包工具采用的报文域包 **/
	private static HisuServiceFldPack fldPack;

	/** 初始化为预定义的域包 **/
	static {
		// One shared field pack serves every static method in this class.
		fldPack = new HisuServiceFldPack();
	}

	/**
	 * 为报文添加操作编号字段，长度固定为8
	 * @param targetSb	目标StringBuffer
	 * @return			添加了操作编号字段之后的目标StringBuffer的长度
	 */
	public static int addOperationId( int operationId, StringBuffer targetSb ) {

		// The operation id takes a fixed 8-character field.
		targetSb.append(HisuTSSCAPIUtil.fldPack.printCStyle( 8, operationId ));

		return targetSb.length();
	}

	/**
	 * 添加交易类型
	 * @param targetSb	目标StringBuffer
	 * @return			添加了交易类型字段之后的目标StringBuffer的长度
	 */
	public static int addRequestNo( StringBuffer targetSb ) {
		// Appends the single digit 1, so the buffer grows by exactly one character.
		targetSb.append( 1 );
		return targetSb.length();		
	}

	/**
	 * 为请求报文添加参数个数字段，长度固定为3
	 * @param targetSb	目标
	 * @return			添加了参数个数字段之后的目标StringBuffer的长度
	 */
	public static int addArgumentsNum( int num, StringBuffer targetSb ) {
		
		targetSb.append( HisuTSSCAPIUtil.fldPack.printCStyle( 3, num ) );

		return targetSb.length();
	}

	/**
	 * 为请求报文添加参数
	 * @param argsumentName	参数名
	 * @param argumentValue	参数值
	 * @param targetSb	目标
	 * @return			添加了参数之后的目标StringBuffer的长度
	 * @throws Exception 
	 */
	public static int addArgument(String argsumentName, String argumentValue, StringBuffer targetSb) throws Exception {
		
		targetSb.append( HisuTSSCAPIUtil.fldPack.putFldIntoStrAllowBlank(argsumentName, argumentValue, argumentValue.getBytes(HisuDataCharacterSet.getCharSetName()).length));

		return targetSb.length();
	}

	/**
	 * 为请求报文添加参数
	 * @param argsumentName	参数名
	 * @param argumentValue	参数值
	 * @param targetSb	目标
	 * @return			添加了参数之后的目标StringBuffer的长度
	 * @throws Exception 
	 */
	public static int addArgument(String argsumentName, int argumentValue, StringBuffer targetSb) throws Exception {
		
		String sTmp = String.valueOf( argumentValue );
		targetSb.append( HisuTSSCAPIUtil.fldPack.putFldIntoStrAllowBlank(argsumentName, sTmp, sTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length));

		return targetSb.length();
	}

	/**
	 * 计算参数的从当前位置到结尾的个数
	 * @param  sb - 要计算的参数字串
	 * @return 参数的个数
	 */
	public static int calculateArgumentNum( StringBuffer sb ) {

		int offset = 0;
		int argumentNum = 0;
		Integer ts;

		while( offset < sb.length() ) {
			// Each field is read as a 4-digit length followed by that many characters. A
			// non-numeric prefix throws NumberFormatException, and a length past the end throws
			// StringIndexOutOfBoundsException. Example: "0004name0005value" gives offsets 0, 8,
			// 17, so two fields are counted.
			ts =  new Integer( sb.substring(offset, offset+4) );
			offset += 4 + ts.intValue();
			argumentNum++;
		}

		// A name field and a value field make one argument, so two fields count as 1. An odd field
		// count rounds down.
		return ( argumentNum / 2);			
	}

	/**
	 *  添加参数头
	 * <p> 参数头中依次包括： 该请求的AppId, 本次操作的Id, 本次请求的操作码, 本次操作的参数个数
	 * @param	appID 用户约定的AppId
	 * @param	operateID 用户自定义的操作id
	 * @param	sb 要添加参数头的参数
	 */
	public static void addArgumentHeader( String appID, int operateID, StringBuffer sb ) {

		// The count must be taken before any header text is inserted, because the header does not
		// follow the length-prefixed layout.
		int argumentNum = calculateArgumentNum( sb );

		// The inserts at position 0 run in reverse. The final order is appID, the 8-character
		// operateID, "1", the 3-character count, then the arguments.
		sb.insert(0, fldPack.printCStyle(3, argumentNum) );
		sb.insert(0, 1) ;
		sb.insert(0, fldPack.printCStyle(8, operateID) );

		sb.insert(0, appID);
	}

}
