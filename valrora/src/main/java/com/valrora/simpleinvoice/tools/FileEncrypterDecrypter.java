/*
 * Encrypts a string into a file and decrypts it back, using one Cipher made from the caller's
 * transformation and a fixed secret key. encrypt writes the cipher's IV unencrypted at the start
 * of the file and the ciphertext after it. decrypt reads the first 16 bytes back as the IV. Both
 * methods re-initialise the same Cipher, so calls on one instance must not overlap.
 */
package com.valrora.simpleinvoice.tools;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class FileEncrypterDecrypter 
{     
	SecretKey secretKey = null;
    Cipher cipher = null;
    FileEncrypterDecrypter (SecretKey secretKey, String transformation) throws NoSuchAlgorithmException, NoSuchPaddingException {
        this.secretKey = secretKey;
        this.cipher = Cipher.getInstance(transformation);
    }
 
    void encrypt(String content, String fileName) throws InvalidKeyException, FileNotFoundException, IOException 
    {
        this.cipher.init(Cipher.ENCRYPT_MODE, this.secretKey);
        // The IV comes from init and must be stored, because decrypt cannot recreate it.
        byte[] iv = this.cipher.getIV();
        // Resources close in reverse order, so cipherOut closes first and writes the final padded
        // block into fileOut while it is still open.
        try (FileOutputStream fileOut = new FileOutputStream(fileName);
                CipherOutputStream cipherOut = new CipherOutputStream(fileOut, this.cipher)) 
        {
            // This goes straight to fileOut and skips the cipher, so the IV stays readable as the
            // file's first bytes.
            fileOut.write(iv);            
            // getBytes uses the platform default charset, and decrypt's InputStreamReader uses it
            // too, so non-ASCII text only round-trips when both run with the same default.
            cipherOut.write(content.getBytes());
        }
    }
 
    String decrypt(String fileName) throws FileNotFoundException, IOException, InvalidKeyException, 
      InvalidAlgorithmParameterException {
    	String content;
        try (FileInputStream fileIn = new FileInputStream(fileName)) 
        {
            // The IV length is taken to be 16 bytes, the block size of AES-style transformations.
            byte[] fileIv = new byte[16];
            fileIn.read(fileIv);
            this.cipher.init(Cipher.DECRYPT_MODE, this.secretKey, new IvParameterSpec(fileIv));
 
            try (CipherInputStream cipherIn = new CipherInputStream(fileIn, this.cipher);
                    InputStreamReader inputReader = new InputStreamReader(cipherIn);
                    BufferedReader reader = new BufferedReader(inputReader)) 
            {
 
                StringBuilder sb = new StringBuilder();
                char[] buffer = new char[4096];
                int read;
                while ((read = reader.read(buffer)) != -1) 
                {                    
                    sb.append(buffer, 0, read);
                }
                content = sb.toString();
            }
        }
		return content;
    }    
}
