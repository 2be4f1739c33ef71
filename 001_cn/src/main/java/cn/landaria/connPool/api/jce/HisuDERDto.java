/*
 * Holds the pieces of a DER-encoded structure as plain mutable properties: integer length fields,
 * each with a companion "Exp" field, the modulus and exponent kept as strings, and the whole
 * public key plus any remaining text. Nothing here parses or checks values. Every setter stores
 * its argument unchanged and every getter returns it, so the caller must keep each length
 * consistent with its string.
 */
package cn.landaria.connPool.api.jce;

/**
 * DER编码格式 DTO对象
 * */
public class HisuDERDto {
	/**
	 * 0x30-序列, 0x02-整型,0x03-位串,0x05-空值,0x06-对象标识
	 * */
	private int byteLengthExp;
	private int byteLength;
	private int modulusLengthExp;
	private int modulusLength;
	private String modulus;
	private int exponentLength;
	private String exponent;
	/**
	 * publicKey and otherStr have no length field of their own, unlike modulus and exponent.
	 */
	private String publicKey;
	private String otherStr;
	public int getByteLengthExp() {
		return byteLengthExp;
	}
	public void setByteLengthExp(int byteLengthExp) {
		this.byteLengthExp = byteLengthExp;
	}
	public int getByteLength() {
		return byteLength;
	}
	public void setByteLength(int byteLength) {
		this.byteLength = byteLength;
	}
	public int getModulusLengthExp() {
		return modulusLengthExp;
	}
	public void setModulusLengthExp(int modulusLengthExp) {
		this.modulusLengthExp = modulusLengthExp;
	}
	public int getModulusLength() {
		return modulusLength;
	}
	public void setModulusLength(int modulusLength) {
		this.modulusLength = modulusLength;
	}
	public String getModulus() {
		return modulus;
	}
	public void setModulus(String modulus) {
		this.modulus = modulus;
	}
	public int getExponentLength() {
		return exponentLength;
	}
	public void setExponentLength(int exponentLength) {
		this.exponentLength = exponentLength;
	}
	public String getExponent() {
		return exponent;
	}
	public void setExponent(String exponent) {
		this.exponent = exponent;
	}
	public String getOtherStr() {
		return otherStr;
	}
	public void setOtherStr(String otherStr) {
		this.otherStr = otherStr;
	}
	public String getPublicKey() {
		return publicKey;
	}
	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}
}
