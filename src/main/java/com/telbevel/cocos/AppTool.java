/*
 * Small shared helpers: MD5 hex digests of text or bytes, and whole-file UTF-8 reads and writes in
 * the app's private files folder. The file helpers resolve names against ContextHelper.appContext,
 * so AppActivity's onCreate must have set it before either is called; a null context throws before
 * any try block.
 */
package com.telbevel.cocos;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppTool {

    /**
     * Hashes the UTF-8 bytes, so non-ASCII text gives the same digest on every device; a null text
     * throws NullPointerException.
     */
    public static String md5(String text) {
        return md5FromData(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Lowercase hex of the MD5 digest.
     */
    public static String md5FromData(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // %02x keeps leading zeros, so every byte gives two characters and the result is
                // always 32 long; byte 0x0a gives "0a", not "a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this only wraps a checked exception as
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads a file of the app's files folder as UTF-8, or returns null when it can't be read.
     */
    public static String readFile(String name) {
        File file = new File(ContextHelper.appContext.getFilesDir(), name);
        if (!file.exists()) {
            return null;
        }
        try {
            FileInputStream fis = new FileInputStream(file);
            // The buffer is sized once from the file length; the loop fills it, stops early at end
            // of stream, and keeps in read the count actually got, so an empty file gives "".
            byte[] buffer = new byte[(int) file.length()];
            int read = 0;
            while (read < buffer.length) {
                int n = fis.read(buffer, read, buffer.length - read);
                if (n < 0) break;
                read += n;
            }
            fis.close();
            return new String(buffer, 0, read, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Replaces the whole file and creates it if absent; any failure, a null text included, is
     * printed and swallowed, so callers cannot tell that a write failed.
     */
    public static void writeFile(String name, String text) {
        try {
            FileOutputStream fos = new FileOutputStream(new File(ContextHelper.appContext.getFilesDir(), name));
            fos.write(text.getBytes(StandardCharsets.UTF_8));
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
