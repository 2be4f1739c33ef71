/*
 * Carries the three SM2 cipher parts as hex between HisuStrFunGrp.encodeSM2ASN1 and decodeSM2ASN1.
 * decodeSM2ASN1 fills C1 with 128 upper-case hex digits and no 04 prefix.
 */
package cn.landaria.connPool.api.HisuTSSCAPISoft;

/**
 * SM2 密文的三部分（十六进制）：C1 为 X||Y，C2 为密文，C3 为杂凑值
 */
public class SM2ASN1Dto {
    private String C1;
    private String C2;
    private String C3;

    public String getC1() {
        return C1;
    }

    public void setC1(String c1) {
        C1 = c1;
    }

    public String getC2() {
        return C2;
    }

    public void setC2(String c2) {
        C2 = c2;
    }

    public String getC3() {
        return C3;
    }

    public void setC3(String c3) {
        C3 = c3;
    }
}
