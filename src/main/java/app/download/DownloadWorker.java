/*
 * Downloads one URL into a file through HttpClient.getRange, starting at a byte offset, and
 * reports events to a single DownloadListener. InternalDataSink extends RandomAccessFileSink: each
 * sink callback notifies the listener before delegating, and returns false once cancel() has set
 * the volatile cancelled flag. download clears cancelled on entry, so cancel only affects a
 * transfer already in progress. Each call ends with either onComplete or onCancel. setListener and
 * setStartOffset must be called before download for them to take effect.
 */
package app.download;

import app.download2.DownloadTask;
import app.download2.HttpClient;
import e.k.a.p.j.RandomAccessFileSink;
import e.k.a.g.NameValuePair;

/**
 * 下载工作器
 */
public class DownloadWorker
{
    /**
     * Passed to getRange as its timeout; HttpClient decides the unit.
     */
    private static final int TIMEOUT = 30;

    private DownloadListener listener;
    /**
     * volatile so that a cancel() from another thread is seen by the sink callbacks running inside
     * download.
     */
    private volatile boolean cancelled = false;
    /**
     * Kept between calls; each download uses whatever value was last set.
     */
    private long startOffset;

    private void notifyComplete(DownloadTask result)
    {
        if(listener != null)
        {
            listener.onComplete(this, result);
        }
    }

    private void notifyUpdate(long currentCount, long totalCount)
    {
        if(listener != null)
        {
            listener.onUpdate(this, currentCount, totalCount);
        }
    }

    private void notifyStart()
    {
        if(listener != null)
        {
            listener.onStart(this);
        }
    }

    private void notifyProgress(long progress, long total)
    {
        if(listener != null)
        {
            listener.onProgress(this, progress, total);
        }
    }

    private void notifyCancel()
    {
        if(listener != null)
        {
            listener.onCancel(this);
        }
    }

    /**
     * Every callback checks cancelled first and returns false without notifying, so after cancel()
     * nothing further is reported or written; close then still closes the file and returns
     * true.
     */
    private class InternalDataSink extends RandomAccessFileSink
    {
        /**
         * Reset by onStart to the reported position, then increased by each written chunk.
         */
        private long downloaded = 0;
        /**
         * The contentLength reported by onStart, which is sent with every update.
         */
        private long total = 0;

        public InternalDataSink(String path)
        {
            super(path);
        }

        @Override
        public boolean open(String url)
        {
            if(cancelled)
            {
                return false;
            }
            // onStart is sent only when open is reached without a cancel.
            notifyStart();
            return super.open(url);
        }

        @Override
        public boolean close()
        {
            if(cancelled)
            {
                super.close();
                return true;
            }
            return super.close();
        }

        @Override
        public boolean onStart(long rangeStart, long contentLength)
        {
            if(cancelled)
            {
                return false;
            }
            // Example: resuming at byte 1000 of 5000 reports progress(1000, 5000); a following
            // 200-byte chunk then reports update(1200, 5000).
            this.downloaded = rangeStart;
            this.total = contentLength;
            notifyProgress(rangeStart, contentLength);
            return super.onStart(rangeStart, contentLength);
        }

        @Override
        public boolean writeBuffer(byte[] buf, int offset, int length)
        {
            if(cancelled)
            {
                return false;
            }
            // The count and the update are sent before the chunk is written, whatever
            // super.writeBuffer then returns.
            downloaded += length;
            notifyUpdate(downloaded, total);
            return super.writeBuffer(buf, offset, length);
        }

        @Override
        public boolean onComplete()
        {
            if(cancelled)
            {
                return false;
            }
            return super.onComplete();
        }
    }

    public void cancel()
    {
        this.cancelled = true;
    }

    public void setListener(DownloadListener listener)
    {
        this.listener = listener;
    }

    public void setStartOffset(long startOffset)
    {
        this.startOffset = startOffset;
    }

    public boolean download(String urlStr, String saveToFile)
    {
        this.cancelled = false;

        HttpClient httpClient = new HttpClient();
        // A new HttpClient per call; "Connection: close" keeps requests from reusing a connection.
        // startOffset is 0 unless setStartOffset was called.
        DownloadTask result = httpClient.getRange(urlStr, TIMEOUT, startOffset, new InternalDataSink(saveToFile), new NameValuePair("Connection", "close"));
        // Any result that is not completed, whether cancelled or failed, is reported as onCancel.
        if(result.isCompleted())
        {
            notifyComplete(result);
        }
        else
        {
            notifyCancel();
        }

        return result.isCompleted();
    }

    public interface DownloadListener
    {
        void onComplete(DownloadWorker worker, DownloadTask result);

        void onUpdate(DownloadWorker worker, long currentProgress, long total);

        void onStart(DownloadWorker worker);

        void onProgress(DownloadWorker worker, long progress, long total);

        void onCancel(DownloadWorker worker);
    }
}
