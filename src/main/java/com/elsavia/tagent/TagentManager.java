/*
 * Collects analytics events on a dedicated worker thread, writes their per-key counts to encrypted
 * files and uploads those files. The constructor links a TagentStorage and a TagentUploader back
 * to this manager. applyConfig must run once before anything else, because recordEvent and
 * runAction post nothing until started is set. All work goes through one Handler bound to the
 * HandlerThread, so tasks run in post order, and the flush and upload steps also lock on the class
 * object. reportUpload records each reported upload as a "monitor" event that enters the same
 * pipeline.
 */
package com.elsavia.tagent;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.elsavia.tagent.monitor.MonitorRecorder;
import com.elsavia.tagent.monitor.MonitorStats;
import com.elsavia.tool.TagLogger;

import java.util.HashMap;
import java.util.List;

public class TagentManager implements TagentCallback, TagentStorage.Encryptor, TagentUploader.UploadListener, TagentUploader.UploadConfigListener {
    private TagentStorage storage;
    private TagentUploader uploader;
    long uploadInterval;
    int flushInterval;
    /**
     * False until applyConfig finishes. After that, applyConfig ignores further calls, and
     * recordEvent and runAction begin posting work.
     */
    private boolean started;
    /**
     * Bound to workerThread's looper, so every posted task runs one at a time on that single
     * background thread.
     */
    Handler handler;


    public TagentManager(Context context,TagentOptions options){
        this.started=false;

        // The thread must be started before getLooper() is called, because getLooper returns null
        // for a thread that was never started.
        this.workerThread = new HandlerThread("TagentManager", Process.THREAD_PRIORITY_DEFAULT);
        this.workerThread.start();

        this.handler=new Handler(this.workerThread.getLooper());
        this.cache=new EventCache();

        this.storage=new TagentStorage(context,options);
        this.uploader=new TagentUploader(options);
        this.uploader.setUploadListener(this);
        this.uploader.setStorage(this.storage);

        // Registers this manager as the storage's encryptor and the uploader's config listener,
        // the roles declared in the implements clause.
        this.storage.encryptor = this;
        this.uploader.configListener = this;

    }

    @Override
    public void applyConfig(Context mCtx, TagentConfig config) {
        if(this.handler!=null&&!this.started){
            if(TagentDebug.enabled){
                Log.d("TagentManager",config.toString());
            }

            this.storage.appKey = config.appKey;
            this.uploader.serverUri = config.innerServerURI;

            this.uploader.context=mCtx;
            // TagentPrefs must be initialised with the context before the setters below write into
            // it.
            TagentPrefs.init(mCtx);
            TagentPrefs.setBackupServerURI(config.backupServerURI);
            TagentPrefs.setXZipMinGap(config.xZipMinGap);
            TagentPrefs.setXZipMaxGap(config.xZipMaxGap);
            TagentPrefs.setXZipMaxSize(config.xZipMaxSize);
            TagentPrefs.setBackupHandoverTime(config.backupHandoverTime);

            this.flushInterval=config.flushInterval;
            this.uploadInterval=config.uploadInterval;
            // MonitorStats is initialised only in debug mode, matching the debug-only MonitorStats
            // calls in reportUpload.
            if(TagentDebug.enabled){
                MonitorStats.init(mCtx);
            }

            this.started=true;
        }
    }

    @Override
    public void reportUpload(int size) {
        HashMap<String,String> extraMap=new HashMap<>();
        extraMap.put("rst","1");
        extraMap.put("size",String.valueOf(size));
        if(TagentDebug.enabled){
            int eventCount=MonitorStats.eventCount();
            int saveCount=MonitorStats.saveCount();
            int fetchCount=MonitorStats.fetchCount();
            int cacheCount=this.cache.count();
            Log.d("TagentManager", 	"event count "+eventCount+" save count "+saveCount+" get count "+fetchCount+"cache count "+cacheCount);
            // Counters are attached only when saves are at least fetches: save 5 and fetch 3 adds
            // ev_cnt, sv_cnt, get_cnt and cch_cnt, while save 2 and fetch 4 sends only rst and
            // size. Either way, on_event.log gets the cache count and the save and get logs are
            // reset to 0.
            if(saveCount>=fetchCount){
                extraMap.put("ev_cnt",String.valueOf(eventCount));
                extraMap.put("sv_cnt",String.valueOf(saveCount));
                extraMap.put("get_cnt",String.valueOf(fetchCount));
                extraMap.put("cch_cnt",String.valueOf(cacheCount));
                MonitorStats.append("upl_suc.log", eventCount+","+saveCount+","+fetchCount+","+cacheCount);
            }
            MonitorStats.writeCount("on_event.log", cacheCount);
            MonitorStats.writeCount("save_file.log", 0);
            MonitorStats.writeCount("get_file.log", 0);
        }

        extraMap.put("ev_ct","monitor");
        extraMap.put("ev_ac","upSuc");
        recordEvent("upload", extraMap);
    }

    @Override
    public void onIdle() {

    }

    @Override
    public void recordEvent(String eventID, HashMap<String, String> keyMap) {
        if(this.handler!=null&&this.started){
            this.handler.post(new EventRecordTask(this, keyMap, eventID));
        }
    }


    /**
     * Runs runAction, which posts again, so a flush or upload always executes on the worker thread
     * wherever it was triggered.
     */
    Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            runAction(1);
        }
    };
    Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            runAction(2);
        }
    };
    private HandlerThread workerThread;
    EventCache cache;

    /**
     * Posts action 1 (write cached counts to an encrypted file) or action 2 (upload stored files)
     * to the worker thread. Any other value posts a task that does nothing. Both branches hold the
     * TagentManager class lock, so a flush and an upload never overlap, even across instances.
     */
    public final void runAction(final int action) {
        if(this.handler!=null&&this.started){
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    switch(action) {
                        case 1:
                            if(TagentDebug.enabled) {
                                Log.d("TagentManager", "action flush");
                            }

                            synchronized(TagentManager.class) {
                                TagentStorage fileStorage = TagentManager.this.storage;
                                // An empty count map ends the flush without touching storage, and
                                // the log below reports the failure.
                                HashMap<String, Integer> counts = TagentManager.this.cache.getCounts();
                                boolean saved;
                                if (counts.isEmpty()) {
                                    TagLogger.log("TagentModel", "begin save to file but cache empty, quit");
                                    saved = false;
                                } else {
                                    String time = TagentUtils.timestamp();
                                    // one line per cached key: its count and the flush time
                                    StringBuilder builder = new StringBuilder();
                                    for (String key : counts.keySet()) {
                                        // The key is appended with no separator before "ev_vl=",
                                        // so any delimiter must already end the key.
                                        builder.append(key).append("ev_vl=").append(counts.get(key)).append("`stm=")
                                                .append(time).append("`\n");
                                    }
                                    if (TagentDebug.enabled) {
                                        Log.d("TagentModel", "save to file " + builder.toString());
                                    }
                                    String encrypted = fileStorage.cipher.encrypt(builder.toString());
                                    TagLogger.log("TagentModel",
                                            "encrypted upload content: " + encrypted);
                                    // An empty ciphertext counts as a failed save, which leaves
                                    // the cache intact.
                                    if (TextUtils.isEmpty(encrypted)) {
                                        saved = false;
                                    } else {
                                        saved = fileStorage.save(encrypted.getBytes());
                                        TagLogger.log("TagentModel",
                                                "save file result : " + saved);
                                        if (saved && TagentDebug.enabled) {
                                            MonitorRecorder.recordSaved(counts);
                                        }
                                    }
                                }
                                // Counts are cleared only after a successful save, so after a
                                // failed save they are written again on the next flush.
                                if(saved) {
                                    TagentManager.this.cache.counts.clear();
                                } else {
                                    if(TagentDebug.enabled) {
                                        Log.e("TagentManager", "save to file fail!!!");
                                    }
                                }
                                break;
                            }
                        case 2:
                            if(TagentDebug.enabled) {
                                Log.d("TagentManager", "action upload");
                            }

                            synchronized(TagentManager.class) {
                                TagentUtils.prepareUpload(TagentManager.this.uploader.context);
                                // skip while another upload is still running
                                if(TagentManager.this.uploader.uploading) {
                                    if(TagentDebug.enabled) {
                                        Log.d("TagentManager", "limit by time or uploading now");
                                    }
                                } else {
                                    // Marked busy before the files are read and reset after the
                                    // try block. The Throwable is swallowed, so the flag returns
                                    // to false even when buildRequest or upload throws.
                                    TagentManager.this.uploader.uploading = true;
                                    List<String> uploadList = TagentManager.this.storage.readFromFile();
                                    // A null or empty list means there is nothing to send; the
                                    // busy flag is still reset below.
                                    if(uploadList != null && !uploadList.isEmpty()) {
                                        if(TagentDebug.enabled) {
                                            MonitorRecorder.recordUploaded(uploadList);
                                        }
                                        TagentUploader activeUploader = TagentManager.this.uploader;
                                        try {
                                            // Reloads preferences right before the request is
                                            // built, so it reflects values most recently written
                                            // through TagentPrefs.
                                            TagentPrefs.reload();
                                            activeUploader.upload(activeUploader.buildRequest(uploadList));
                                        } catch (Throwable ignored) {
                                        }
                                    } else if(TagentDebug.enabled) {
                                        Log.d("TagentManager", "upload list from file is empty");
                                    }
                                    TagentManager.this.uploader.uploading = false;
                                }
                            }
                            break;
                        default:
                            break;
                    }

                }
            });
        }
    }

}
