/*
 * Encrypts a string into Base64 text and decrypts such text back, using password-based encryption
 * with a fixed salt and iteration count. The constructor derives one key from the passphrase and
 * sets up two ciphers, one per direction, which encrypt and decrypt then reuse. Because the salt
 * and count are fixed, the same passphrase always yields the same key, so text written in one run
 * can be read in a later one. If setup fails, the error is printed and both ciphers stay null, so
 * every later call returns null.
 */
package brivomex;

import java.nio.charset.StandardCharsets;
import java.security.spec.KeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Encrypts and decrypts strings with a key made from the passphrase it is given, for the records
 * the program writes and reads back. Both methods return null when the text cannot be processed.
 */
public class DesEncrypter {

    private static final byte[] SALT = "brivomex".getBytes(StandardCharsets.US_ASCII);
    private static final int ITERATIONS = 1000;
    private Cipher ecipher;
    private Cipher dcipher;

    public DesEncrypter(String passPhrase) {
        try {
            KeySpec keySpec = new PBEKeySpec(passPhrase.toCharArray(), SALT, ITERATIONS);
            SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(keySpec);
            // The cipher init takes the salt and count again; they must equal the values used for
            // the key.
            PBEParameterSpec paramSpec = new PBEParameterSpec(SALT, ITERATIONS);
            ecipher = Cipher.getInstance(key.getAlgorithm());
            dcipher = Cipher.getInstance(key.getAlgorithm());
            ecipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
            dcipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String encrypt(String str) {
        try {
            // The UTF-8 bytes are encrypted and then Base64-encoded, so the result is plain text;
            // a null input throws inside the try and gives null.
            return Base64.getEncoder().encodeToString(ecipher.doFinal(str.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String decrypt(String str) {
        try {
            // The steps of encrypt run in reverse order; input that is not valid Base64 throws
            // here and yields null.
            return new String(dcipher.doFinal(Base64.getDecoder().decode(str)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
