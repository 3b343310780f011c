/*
 * Stores each flushed batch as its own file in files/tagent and reads the batches back for upload.
 * readFromFile returns every stored file's text and remembers which files it read, so deleteRead,
 * which the uploader calls after a successful post, removes just those. RecordCipher encrypts
 * record text with appKey, which must be set before it is used.
 */
package com.elsavia.tagent;

import android.content.Context;

import com.elsavia.tool.TagLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Flushed records, one encrypted file each under the app's files dir, named by save time.
 */
public class TagentStorage {
    public interface Encryptor {
    }

    String appKey;
    Encryptor encryptor;
    final RecordCipher cipher = new RecordCipher();
    private final File dir;
    private final List<File> readFiles = new ArrayList<>();

    public TagentStorage(Context context, TagentOptions options) {
        this.dir = new File(context.getFilesDir(), "tagent");
    }

    /**
     * AES/CBC with a key from the SHA-256 of the app key; the random IV leads the Base64 text.
     */
    class RecordCipher {
        /**
         * Gives null instead of throwing when there is no app key or any crypto step fails.
         */
        String encrypt(String content) {
            if (appKey == null || appKey.isEmpty()) {
                return null;
            }
            try {
                // AES-128 key: the first 16 of the 32 SHA-256 bytes of the UTF-8 app key.
                byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                        .digest(appKey.getBytes(StandardCharsets.UTF_8)), 16);
                byte[] iv = new byte[16];
                new SecureRandom().nextBytes(iv);
                Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
                aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
                byte[] sealed = aes.doFinal(content.getBytes(StandardCharsets.UTF_8));
                // The IV is random on each call and leads the output. For example, 20 bytes of
                // text pad to 32; adding the 16 IV bytes makes 48, which Base64 writes as 64
                // characters.
                return Base64.getEncoder().encodeToString(ByteBuffer.allocate(16 + sealed.length).put(iv).put(sealed).array());
            } catch (Exception e) {
                TagLogger.log("TagentStorage", "encrypt failed: " + e);
                return null;
            }
        }
    }

    boolean save(byte[] data) {
        this.dir.mkdirs();
        long time = System.currentTimeMillis();
        File file;
        // Two saves in the same millisecond, say 1000, land in 1000.rec and 1001.rec instead of
        // one overwriting the other.
        while ((file = new File(this.dir, time + ".rec")).exists()) {
            time++;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            TagLogger.log("TagentStorage", "save failed: " + e);
            return false;
        }
    }

    /** The stored records, oldest first; deleteRead() removes the files they came from. */
    List<String> readFromFile() {
        File[] files = this.dir.listFiles();
        List<String> records = new ArrayList<>();
        // Cleared on each read, so deleteRead removes only files from the latest call and spares
        // any saved since.
        this.readFiles.clear();
        if (files != null) {
            // Names are save times in digits, so sorting by path puts them in save order.
            Arrays.sort(files);
            for (File file : files) {
                try {
                    records.add(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                    // Only files read successfully are remembered, so one that fails to read is
                    // neither sent nor deleted and is retried next time.
                    this.readFiles.add(file);
                } catch (IOException e) {
                    TagLogger.log("TagentStorage", "read failed: " + e);
                }
            }
        }
        return records;
    }

    void deleteRead() {
        for (File file : this.readFiles) {
            file.delete();
        }
    }
}
