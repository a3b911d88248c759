/*
 * Copies a stored record into volatile fields, so threads calling pause or setListener see the run
 * thread's writes. run builds a DownloadWorker that starts at the saved offset, bridges its
 * callbacks to the TaskListener and blocks in download. It then derives the final state, writes
 * progress and state to DownloadDao when one is registered, and only then sets finished and
 * notifies. pause works both before and during the download, by setting the flag and cancelling
 * any current worker.
 */
package app.download;

import app.download.db.DownloadDao;
import app.download.db.DownloadRecord;
import app.service.ServiceRegistry;

/**
 * One download of DownloadManager's queue, run on its own thread through DownloadWorker. It
 * resumes from the stored offset, stores its progress and state in DownloadDao when it stops, and
 * reports onStatusChanged once, when the run has ended (isFinished() is then true if it completed).
 */
public class DownloadTask implements Runnable
{
    /**
     * Stored as they are in the state column; DownloadDao treats every value except STATE_FINISHED
     * as pending.
     */
    public static final int STATE_PAUSED   = 3;
    public static final int STATE_FAILED   = 4;
    public static final int STATE_FINISHED = 6;

    public interface TaskListener
    {
        void onProgress(DownloadTask task, long downloadedBytes, long contentLength);

        void onDownloadStarted(DownloadTask task, long downloadedBytes, long contentLength);

        void onTaskRemoved(DownloadTask task);

        void onStatusChanged(DownloadTask task, int status);
    }

    private final String id;
    private final String url;
    private final String path;
    private final int priority;

    private volatile TaskListener listener;
    private volatile int state;
    private volatile long downloadedBytes;
    private volatile long contentLength;
    private volatile boolean finished;
    private volatile boolean paused;
    private volatile DownloadWorker worker;

    public DownloadTask(DownloadRecord record)
    {
        this.id = record.id;
        this.url = record.url;
        this.path = record.path;
        this.priority = record.priority;
        this.state = record.state;
        this.downloadedBytes = record.downloadedBytes;
        this.contentLength = record.contentLength;
    }

    @Override
    public void run()
    {
        // Reset at the start of every run, so flags from an earlier run do not carry over.
        finished = false;
        paused = false;
        final DownloadWorker worker = new DownloadWorker();
        // Published before the download starts, so pause can cancel it from another thread.
        this.worker = worker;
        worker.setStartOffset(downloadedBytes);
        worker.setListener(new DownloadWorker.DownloadListener()
        {
            @Override
            public void onStart(DownloadWorker w)
            {
                // download() clears an earlier cancel, so a pause made before this point is
                // applied here.
                if(paused)
                {
                    w.cancel();
                }
            }

            @Override
            public void onProgress(DownloadWorker w, long progress, long total)
            {
                // total is what remains after the offset asked for
                contentLength = progress + total;
                TaskListener l = listener;
                if(l != null)
                {
                    l.onDownloadStarted(DownloadTask.this, progress, contentLength);
                }
            }

            @Override
            public void onUpdate(DownloadWorker w, long currentProgress, long total)
            {
                // Kept up to date as the download runs, so the offset stored at the end lets the
                // next run resume from here.
                downloadedBytes = currentProgress;
                TaskListener l = listener;
                if(l != null)
                {
                    l.onProgress(DownloadTask.this, currentProgress, contentLength);
                }
            }

            @Override
            public void onComplete(DownloadWorker w, app.download2.DownloadTask result)
            {
            }

            @Override
            public void onCancel(DownloadWorker w)
            {
            }
        });

        boolean completed = worker.download(url, path);
        // Cleared once the blocking call returns, so a later pause only sets the flag.
        this.worker = null;
        // Completion wins over pause. A download that did not complete ends STATE_PAUSED if paused
        // is set, and STATE_FAILED otherwise.
        state = completed ? STATE_FINISHED : paused ? STATE_PAUSED : STATE_FAILED;

        DownloadDao dao = ServiceRegistry.getInstance().get(DownloadDao.class);
        if(dao != null)
        {
            dao.updateProgress(id, downloadedBytes, contentLength);
            dao.updateState(id, state);
        }

        // Set after the database writes, so a listener that sees isFinished true knows the stored
        // state is already STATE_FINISHED when the DAO is registered.
        finished = completed;
        TaskListener l = listener;
        if(l != null)
        {
            l.onStatusChanged(this, state);
        }
    }

    /**
     * Stops the running download; the task then ends in STATE_PAUSED and can resume later.
     */
    public void pause()
    {
        paused = true;
        DownloadWorker w = worker;
        if(w != null)
        {
            w.cancel();
        }
    }

    /**
     * Same as pause: the task ends in STATE_PAUSED and stays resumable.
     */
    public void interrupt()
    {
        pause();
    }

    public boolean isFinished()
    {
        return finished;
    }

    public void setListener(TaskListener listener)
    {
        this.listener = listener;
    }

    public String getId()
    {
        return id;
    }

    public String getPath()
    {
        return path;
    }

    public int getPriority()
    {
        return priority;
    }

    public int getState()
    {
        return state;
    }

    /**
     * These setters change fields only; nothing here writes to the database.
     */
    public void setState(int state)
    {
        this.state = state;
    }

    public void setDownloadedBytes(long downloadedBytes)
    {
        this.downloadedBytes = downloadedBytes;
    }

    public void setContentLength(long contentLength)
    {
        this.contentLength = contentLength;
    }
}
