/*
 * Public mutable fields mirror the table's columns one to one. DownloadDao fills them from a
 * cursor, and DownloadTask copies them in its constructor.
 */
package app.download.db;

/**
 * One stored download: a row of DownloadDao's table.
 */
public class DownloadRecord {

    public String id;
    public String name;
    public String path;
    public String url;
    /**
     * DownloadTask's state: 0 new, 3 paused, 4 failed, 6 finished.
     */
    public int state;
    public long downloadedBytes;
    public long contentLength;
    /**
     * Higher runs first in DownloadManager's queue.
     */
    public int priority;
}
