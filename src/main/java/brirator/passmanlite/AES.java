/*
 * Wraps one AES cipher and a 16-byte key built from a string; Encode and Decode each re-initialise
 * that shared cipher before one doFinal over the whole array, so calls on one instance must not
 * overlap.
 */
package brirator.passmanlite;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AES {	
	SecretKeySpec skeySpec = null;
	Cipher cipher = null;
	
	public AES(String key) throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		byte[] raw = new byte[16];
		byte[] keybuf = key.getBytes();
		// Repeats the key's bytes to fill 16, so "abc" becomes abcabcabcabcabca and anything past
		// the sixteenth byte is ignored; an empty key throws ArithmeticException from the modulo
		// by zero.
		for(int i=0; i<16; i++)
		{
			raw[i] = keybuf[i % key.length()];
		}
			
		skeySpec = new SecretKeySpec(raw, "AES");
		cipher = Cipher.getInstance("AES");
	}
	
	public byte[] Encode(byte[] message) throws Exception
	{
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] encrypted = cipher.doFinal(message);
		return encrypted;
	}
	
	public byte[] Decode(byte[] encrypted) throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException
	{
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		byte[] original = cipher.doFinal(encrypted);
		return original;
	}
}
