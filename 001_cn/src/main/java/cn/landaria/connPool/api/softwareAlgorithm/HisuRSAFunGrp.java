/*
 * Performs RSA public-key encryption in software with BigInteger.modPow and a fixed exponent of
 * 65537. Three Pk methods build a 128-byte block from a two-byte length header, the input and
 * random filler. HisuEncryptPKCS1Data instead encrypts caller-built bytes as given. Each of the
 * four raises its block to e modulo the hex modulus passed in and returns hex padded on the left
 * to 256 digits. Every call overwrites the fields b, M and N, so concurrent calls on one instance
 * overwrite each other's values.
 */
package cn.landaria.connPool.api.softwareAlgorithm;

import java.math.BigInteger;
import java.security.SecureRandom;

/**RSA算法函数组
 */

public class HisuRSAFunGrp {
   public static void main (String args[]) {
	   	// Encrypts a fixed sample with a fixed modulus and prints the hex result.
	   	HisuRSAFunGrp rsa_alg = new HisuRSAFunGrp();
	   	
        String PK = "B8328486F49BB0F45884691C5F759B86012957BF047ED024021C32F2AA8C397754BFBA0EDF05FCACB422BFA4C172F138DABB98AE276DAD4D0211B9DC757FDE02280AA20BC31A8498A916F0D6DAE8776500066A846A1AF0DF59704AA52020F2D9E4273CE970EF32E6E6C680AA2DB5EB38F467A650C371AD3F4D35C8A70F8222F3";
        String data = "0002FFFFFFFFFFFFFFFF81853491949178433627654252885911FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF0030140410F746C42A974602ADC71A3DD62067949E0408";
        String cipher_data = rsa_alg.HisuEncryptPKCS1Data(data, PK);
	        
        System.out.println(cipher_data);
   }
   
   BigInteger e;
   BigInteger N;
   BigInteger M;
   
   /**
    * Block size in bytes. The header takes 2 bytes, so input of length 126 or more returns null.
    */
   int pin_max_len = 128;
   byte b[];
   
   private static final SecureRandom RANDOM = new SecureRandom();
   
   // Random padding of uppercase/lowercase ASCII letters and symbols (65..121)
   private String genRandom(int len) {
   	byte bytes[] = new byte[len];
   	for(int i=0; i<bytes.length; i++) {
   		Integer iii = new Integer(RANDOM.nextInt(57) + 65);
   		bytes[i] = iii.byteValue();
   	}
   	
   	return new String(bytes);
   }

   /**
	* Creates an instance using the public exponent 65537.
	*/
   public HisuRSAFunGrp () {
   	e = new BigInteger("65537");
   }

   /**
	* Computes A**B mod C.
	*
	* @return A**B mod C, or null if the computation fails
	*/
   private BigInteger mod(BigInteger A, BigInteger B, BigInteger C) {
   	BigInteger result = null;
   	
   	try {
   		// A non-positive modulus makes modPow throw ArithmeticException, which becomes a null
   		// return here.
   		result = A.modPow(B, C);
   	} catch(ArithmeticException e_) {
   		return null; 
   	}
   	
   	return result;
   }
   
   public String PkEncryptAPin(String plain, String pk) {
   	
   	int pin_len;
   	pin_len = plain.length();
   	
   	if(pin_len >= pin_max_len - 2) {
   		return null;
   	}

   	// The header is the length as two ASCII digits: length 6 gives bytes 48 and 54 ("06"), while
   	// length 105 gives 58 (':') and 53.
   	Integer iii1 = new Integer(pin_len/10 + 48);
   	Integer iii2 = new Integer(pin_len%10 + 48);
   	byte bytes[] = new byte[2];
   	bytes[0] = iii1.byteValue();
   	bytes[1] = iii2.byteValue();
   	
   	// Length 6 gets 120 filler chars, so 2+6+120 = 128.
   	plain = (new String(bytes)) + plain + genRandom(pin_max_len - pin_len - 2);
   	b = plain.getBytes();
   	
   	// BigInteger(byte[]) reads the bytes as signed big-endian, and the first header byte is below
   	// 0x80, so M is positive.
   	M = new BigInteger(b);
   	
	N = new BigInteger(pk, 16);
   	
  	// toString(16) drops leading zeros, so a result below 2^1020 has fewer than 256 digits and
  	// gets '0's prepended. A null from mod makes this call throw NullPointerException.
  	String string = mod(M, e, N).toString(16);
  	int len = string.length();
  	if( len < 256) {
  		int alen = 256 - len;
  		String atring = "";
  		for(int i=0; i<alen; i++) {
  			atring = atring + "0";
  		}
  		return ((atring) + string);
  	} else {
  		return string;
  	}
   }
   
   public String PkEncryptData(String plain, String pk) {
	   	
	   	int pin_len;
	   	pin_len = plain.length();
	   	
	   	if(pin_len >= pin_max_len - 2) {
	   		return null;
	   	}

	   	Integer iii1 = new Integer(pin_len/10 + 48);
	   	Integer iii2 = new Integer(pin_len%10 + 48);
	   	byte bytes[] = new byte[2];
	   	bytes[0] = iii1.byteValue();
	   	bytes[1] = iii2.byteValue();
	   	
	   	plain = (new String(bytes)) + plain + genRandom(pin_max_len - pin_len - 2);
	   	b = plain.getBytes();
	   	
	   	M = new BigInteger(b);
	   	
		N = new BigInteger(pk, 16);
	   	
	  	String string = mod(M, e, N).toString(16);
	  	int len = string.length();
	  	if( len < 256) {
	  		int alen = 256 - len;
	  		String atring = "";
	  		for(int i=0; i<alen; i++) {
	  			atring = atring + "0";
	  		}
	  		return ((atring) + string);
	  	} else {
	  		return string;
	  	}
	   }
   
   public String PkEncryptEPin(String plain, String pk) {
	   	
	   	int pin_len;
	   	pin_len = plain.length();
	   	
	   	if(pin_len >= pin_max_len - 2) {
	   		return null;
	   	}

	   	// Binary header: a zero byte, then the length as one byte, so length 6 gives 0x00 0x06.
	   	Integer iii1 = new Integer(0);
	   	Integer iii2 = new Integer(pin_len);
	   	byte bytes[] = new byte[2];
	   	bytes[0] = iii1.byteValue();
	   	bytes[1] = iii2.byteValue();
	   	
	   	plain = (new String(bytes)) + plain + genRandom(pin_max_len - pin_len - 2);
	   	b = plain.getBytes();
	   	
	   	M = new BigInteger(b);
	   	
		N = new BigInteger(pk, 16);
	   	
	  	String string = mod(M, e, N).toString(16);
	  	int len = string.length();
	  	if( len < 256) {
	  		int alen = 256 - len;
	  		String atring = "";
	  		for(int i=0; i<alen; i++) {
	  			atring = atring + "0";
	  		}
	  		return ((atring) + string);
	  	} else {
	  		return string;
	  	}
	   }
   
   public String HisuEncryptPKCS1Data(String pkcs1Data, String pk) {
	  	
	  	// No length check and no header: the bytes are used directly, and a first byte of 0x80 or
	  	// more is read as a negative M.
	  	b = HisuPubStr.aschex_to_bcdhex(pkcs1Data);
	  	M = new BigInteger(b);
	  	
		N = new BigInteger(pk, 16);
	   	String string = mod(M, e, N).toString(16);
	  	int len = string.length();
	  	if(len < 256) {
	  		int alen = 256 - len;
	  		String atring = "";
	  		for(int i=0; i<alen; i++) {
	  			atring = atring + "0";
	  		}
	  		// Unlike the Pk methods, this one returns uppercase hex.
	  		return ((atring) + string).toUpperCase();
	  	} else {
	  		return string.toUpperCase();
	  	}
	   }
   
}
