/*
 * Sends stored records to the collection server over HTTP POST, one record a line. upload tries
 * serverUri first and turns to the backup URI that TagentPrefs.reload loaded only if that fails.
 * After either post succeeds, it deletes the files that storage last read and reports the line
 * count to the listener. setStorage and setUploadListener must be called before upload.
 */
package com.elsavia.tagent;

import android.content.Context;
import android.text.TextUtils;

import com.elsavia.tool.TagLogger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Posts the stored records to the collection server, or to the backup server when that fails.
 */
public class TagentUploader {
    public interface UploadListener {
        /** After a successful upload, with the number of records sent. */
        void reportUpload(int size);
    }

    public interface UploadConfigListener {
    }

    String serverUri;
    Context context;
    boolean uploading;
    UploadConfigListener configListener;
    private UploadListener uploadListener;
    private TagentStorage storage;

    public TagentUploader(TagentOptions options) {
    }

    void setUploadListener(UploadListener listener) {
        this.uploadListener = listener;
    }

    void setStorage(TagentStorage storage) {
        this.storage = storage;
    }

    /** One record a line. */
    String buildRequest(List<String> records) {
        return TextUtils.join("\n", records);
    }

    /** On HTTP 200 the sent files are deleted; otherwise they stay for the next upload. */
    void upload(String body) {
        // The || stops at the first success, so the backup is contacted only after the main server
        // fails, and not at all when no backup is set.
        if (post(this.serverUri, body)
                || (!TextUtils.isEmpty(TagentPrefs.backupServerURI) && post(TagentPrefs.backupServerURI, body))) {
            this.storage.deleteRead();
            // Three records joined as "a\nb\nc" split back into three, so the reported size is the
            // number of lines sent.
            this.uploadListener.reportUpload(body.split("\n").length);
        }
    }

    private boolean post(String uri, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            TagLogger.log("TagentUploader", "upload to " + uri + ": " + code);
            // Only status 200 counts. Any other status, a 10-second timeout or a connection error
            // leaves the files for a later upload.
            return code == 200;
        } catch (IOException e) {
            TagLogger.log("TagentUploader", "upload to " + uri + " failed: " + e);
            return false;
        }
    }
}
