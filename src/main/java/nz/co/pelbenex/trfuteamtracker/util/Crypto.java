package nz.co.pelbenex.trfuteamtracker.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

// Encrypts the values sent to the web service with the AES key that the service also holds.
public class Crypto {
	private static final byte[] KEY = "TRFUTeamTracker!".getBytes(StandardCharsets.UTF_8);
	
	public static byte[] encrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		}
	}
}
