package cn.landaria.connPool.commons;

/**
 * Holds the parts of a key as separate values: a byte length and the length of its indicator, a
 * modulus with its length and indicator length, an exponent with its length, the whole key string,
 * and a leftover string. Each field has a plain getter and setter with no checks or conversions,
 * so nothing ties the stored lengths to the stored strings. Int fields start at 0 and string
 * fields at null until they are set, and whoever fills the object must keep the lengths and
 * strings consistent.
 */
public class HisuDERDto {
    /**
     * 字节长度标识长度
     */
    private int byteLengthExp;
    /**
     * 字节长度
     */
    private int byteLength;
    /**
     * 模数长度标识长度
     */
    private int modulusLengthExp;
    /**
     * 模数长度
     */
    private int modulusLength;
    /**
     * 模数
     */
    private String modulus;
    /**
     * 指数长度
     */
    private int exponentLength;
    /**
     * 指数
     */
    private String exponent;
    /**
     * 公钥
     */
    private String publicKey;
    /**
     * 其他字符串
     */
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
