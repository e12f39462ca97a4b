/*
 * Computes message digests, mainly MD5, and renders bytes as uppercase hexadecimal. Null or empty
 * input yields null bytes or an empty string rather than an exception.
 */
package app.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DigestUtils {
	public static final char[] HEX_DIGITS = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E',
        'F' };
    

    public static String toHex(final byte[] binary) { 
        if (binary == null) return ""; 
        final int length = binary.length;
        if (length <= 0) return ""; 
        final char[] chars = new char[length << 1];  
        for (int i = 0, j = 0; i < length; i++) {  
            // Masking with 0xf removes sign extension from negative bytes: byte 0xAB (-85) shifted
            // right keeps 0xA in its low four bits, giving "AB".
            chars[j++] = HEX_DIGITS[binary[i] >> 4 & 0xf];  
            chars[j++] = HEX_DIGITS[binary[i] & 0xf];  
        }  
        return new String(chars);
    } 
    
    
    public static byte[] md5(final byte[] source){  
        return digest(source,"MD5");  
    }  
    
    public static String md5String(final String source){  
    	if(source==null||source.length()==0) return "";
        // Uses the platform default charset, so non-ASCII text can hash differently on platforms
        // with different charsets.
        return md5Hex(source.getBytes());  
    } 

    
    public static String md5Hex(final byte[] source){  
        return toHex(md5(source));  
    } 
	
	public static byte[] digest(final byte[] source, final String algorithm) {
	    if (source == null || source.length <= 0) return null;
	    try {
	        MessageDigest md = MessageDigest.getInstance(algorithm);  
	        md.update(source);  
	        return md.digest();  
	    } catch (NoSuchAlgorithmException e) { 
	        e.printStackTrace();
	    } 
	    return null;
	} 
}
