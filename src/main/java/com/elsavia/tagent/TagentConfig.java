package com.elsavia.tagent;

public class TagentConfig {
    /** Encrypts the stored records. */
    public String appKey;
    public String innerServerURI;
    /** Tried when an upload to innerServerURI fails. */
    public String backupServerURI;
    public int xZipMinGap;
    public int xZipMaxGap;
    public int xZipMaxSize;
    public long backupHandoverTime;
    /** Milliseconds from an event to the flush of the cache. */
    public int flushInterval;
    /** Milliseconds from an event to the upload of the stored files. */
    public long uploadInterval;
}
