/*
 * Runs two SM2 round trips on the same 32-character text and prints each stage. Each round trip
 * encrypts with a public key and decrypts with a private key. The first uses SM2Utils with
 * byte-array keys. It wraps the ciphertext as the text "04" plus lowercase hex, then Base64. The
 * second uses SM2EnDecryption. Its encrypt result gets a "04" prefix and is Base64-encoded,
 * decoded back and stripped of the prefix before decryption. toHexString and toByteArray convert
 * between bytes and two-digit hex text for the first round trip.
 */
package cn.landaria.connPool.SM2;

import cn.landaria.connPool.commons.SM2EnDecryption;
import cn.landaria.connPool.commons.Util;

import java.util.Arrays;

import org.bouncycastle.util.encoders.Base64;

public class SM2UtilTest {

    private static String M = "sampleuser";

    public static void main(String[] args) throws Exception {

        //密钥
        String prik = "9DB5DB4C74141AB033132C1EB11ED6A5C77C0F7652DF0715A6735D606A61FCE5";
        System.out.println("Private Key : " + prik);

        //公钥
        String pubk = "04af0ea01e61236c863009b4174d1ec550de327db602ae49a29ebaa4c2583e6443bac6735f06888d4516484d5bfc575ee7f5e8b6dd7f5bdc0d172b2568148a2f2e";
        System.out.println("Public Key : " + pubk);

        System.out.println("------ SM2加密------ ");

        String plainText = "ABCDEFABCDEFABCD1234567890123456";
        System.out.println("明文 : " + plainText);

        new Base64();

        System.out.println("====================版本1====================");
        byte[] sourceData = plainText.getBytes("utf-8");

        System.out.println("SM2 版本1加密: ");
        byte[] cipherText = SM2Utils.encrypt(SM2Util.hexStringToBytes(pubk), sourceData);

        // The "04" prefix is text placed before the hex digits, so the Base64 payload is ASCII hex
        // and not the raw ciphertext bytes.
        String newStr = "04" + toHexString(cipherText);
                newStr = new String(Base64.encode(newStr.getBytes()));

        System.out.println("newStr:" + newStr);

        System.out.println("------ SM2解密------ ");
        byte[] decode = Base64.decode(newStr);
        // The decryption input is rebuilt from cipherText itself by converting it to hex and back
        // with toByteArray, not taken from the Base64 string above.
        byte[] string = toByteArray(SM2Util.bytesToHexString(cipherText, true));
        System.out.println("密文字节 : " + Arrays.toString(string));

        System.out.println("SM2 版本1解密: ");
        String res = new String(SM2Utils.decrypt(SM2Util.hexStringToBytes(prik), string), "utf-8");
        System.out.println("解密后的结果：" + res);

        System.out.println("====================版本2====================");
        String text = "ABCDEFABCDEFABCD1234567890123456";
        byte[] source = text.getBytes();

        String result = SM2EnDecryption.encrypt(Util.hexToByte(pubk), source);
        result = "04" + result;
        System.out.println("SM2 版本2加密: ");
        System.out.println("result:" + new String(Base64.encode(result.getBytes())));

        byte[] decode2 = Base64.decode(new String(Base64.encode(result.getBytes())));
        String keyValue1 = new String(decode2);
        // Drops the two characters of the "04" prefix added before encoding, so only the encrypt
        // result reaches Util.hexToByte.
        keyValue1 = keyValue1.substring(2,keyValue1.length());

        String privatekey = prik;
        System.out.println("SM2 版本2解密: ");
        byte[] decryptresult = SM2EnDecryption.decrypt(Util.hexToByte(privatekey), Util.hexToByte(keyValue1));
        System.out.println("解密后的结果：" + new String(decryptresult));

    }

    /**
     * Returns null for a null or empty array. Otherwise each byte is masked to 0..255 and written
     * as two hex digits, e.g. -1 becomes "ff" and 10 becomes "a", padded to "0a".
     */
    public static String toHexString(byte[] byteArray) {
        final StringBuilder hexString = new StringBuilder("");
        if (byteArray == null || byteArray.length <= 0) {
            return null;
        }
        for (int i = 0; i < byteArray.length; i++) {
            int v = byteArray[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                hexString.append(0);
            }
            hexString.append(hv);
        }
        return hexString.toString().toLowerCase();
    }

    /**
     * Reads two hex digits per byte, e.g. "0aff" gives high 0, low 10 and then 15<<4|15, so {10,
     * -1}. An empty string returns null.
     */
    public static byte[] toByteArray(String hexString) {
        if (hexString.length() == 0) {
            return null;
        }
        hexString = hexString.toLowerCase();
        final byte[] byteArray = new byte[hexString.length()>> 1];
        int index = 0;
        for (int i = 0; i < hexString.length(); i++) {
            // The loop counts over string characters while index advances by two, so this returns
            // once every pair is used, e.g. for "0aff" at i = 2, where index is 4.
            if (index > hexString.length() - 1) {
                return byteArray;
            }
            byte highDit = (byte) (Character.digit(hexString.charAt(index), 16) & 0xFF);
            byte lowDit = (byte) (Character.digit(hexString.charAt(index + 1), 16) & 0xFF);
            byteArray[i] = (byte) (highDit << 4 | lowDit);
            index += 2;
        }
        return byteArray;
    }

}
