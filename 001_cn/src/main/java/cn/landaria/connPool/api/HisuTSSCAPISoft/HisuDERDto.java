/*
 * Carries length and value fields named for a public key's modulus and exponent, plus a whole key
 * string and leftover text in otherStr, as a plain bean. Setters store each value as given and
 * getters return it. Nothing checks that a length field agrees with its string, so callers must
 * keep each pair in step.
 */
package cn.landaria.connPool.api.HisuTSSCAPISoft;

public class HisuDERDto {

    /**
     * Each int starts at 0 and each String at null until its setter is called.
     */
    private int byteLengthExp;
    private int byteLength;
    private int modulusLengthExp;
    private int modulusLength;
    /**
     * Stored as text; the class does not parse or check its format.
     */
    private String modulus;
    private int exponentLength;
    private String exponent;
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
