/*
 * Keeps download tasks in three queues (pending, running and finished) and starts a pending task
 * only while the running queue is empty, each on its own thread. getOrCreateTask looks for a task
 * in memory, then rebuilds it from a stored DownloadDao record or inserts a new record, and then
 * enqueues it and tries to schedule. Each started task reports back through taskListener, which
 * moves the task out of the running queue, forwards the event to registered listeners and starts
 * the next pending task unless pauseAll has set schedulingPaused. The constructor runs
 * restoreTasks, which reloads the pending and finished queues from the DAO and checks each file on
 * disk.
 */
package app.download;

import app.download.db.DownloadDao;
import app.download.db.DownloadRecord;
import app.download.factory.DownloadTaskFactory;
import app.service.ServiceRegistry;
import app.util.UrlUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * 下载管理器
 */
public class DownloadManager
{
    public static final boolean DEBUG   = false;
    public static final String  TAG     = "DownloadManager";

    /**
     * Built lazily by getInstance; because the constructor calls restoreTasks, which uses the DAO
     * without a null check, a DownloadDao must be registered in ServiceRegistry before the first
     * call.
     */
    private static DownloadManager instance;


    /**
     * enqueue keeps this sorted by descending priority, and startNextTask takes index 0, so the
     * highest-priority task runs first.
     */
    private Vector<DownloadTask> pendingTasks   = new Vector<>(); // 待下载任务
    private Vector<DownloadTask> runningTasks   = new Vector<>(); // 下载中（只会有一个任务）
    private Vector<DownloadTask> finishedTasks  = new Vector<>(); // 已下载任务

    /**
     * Stays null until the first addListener; every notify method checks for null and skips null
     * entries.
     */
    private List<DownloadTask.TaskListener> listeners = null;

    private volatile boolean    scheduling = false;
    /**
     * Starts true, so tasks restored by the constructor do not run until getOrCreateTask or
     * resumeScheduling clears it.
     */
    private volatile boolean    schedulingPaused = true;

    private DownloadManager()
    {
        restoreTasks();
    }

    /**
     * scheduling is set here and cleared only when no task can start (the pending queue is empty or
     * a task is still running) or when taskListener gets a status change, so a second call meanwhile
     * does nothing.
     */
    private synchronized void startNextTask()
    {
        if(scheduling)
        {
            return;
        }

        scheduling = true;

        if(pendingTasks.isEmpty() || !runningTasks.isEmpty())
        {
            scheduling = false;
            return;
        }

        // Index 0 is the highest priority because enqueue sorts after every add.
        DownloadTask task = pendingTasks.remove(0);

        if(task != null && runningTasks.isEmpty())
        {
            runningTasks.add(task);
            task.setListener(taskListener);
            // scheduling stays true after this point; it is cleared only when the task reports a
            // status change through taskListener.
            new Thread(task).start();
        }
    }

    private void enqueue(DownloadTask task)
    {
        if(task == null)
        {
            return;
        }

        pendingTasks.add(task);
        // The list is re-sorted after each add, so it stays in priority order. For example,
        // priorities added as 1, 5, 3 end up as 5, 3, 1. Collections.sort is stable, so tasks with
        // equal priority keep their insertion order.
        Collections.sort(pendingTasks, new Comparator<DownloadTask>()
        {
            @Override
            public int compare(DownloadTask lhs, DownloadTask rhs)
            {
                // Reversed operands give descending order: lhs priority 2 and rhs priority 5
                // return 3, which places lhs after rhs.
                return rhs.getPriority() - lhs.getPriority();
            }
        });
    }

    public static DownloadManager getInstance()
    {
        if(instance == null)
        {
            instance = new DownloadManager();
        }

        return instance;
    }

    /**
     * Each notify method walks the listener list by index and calls the same callback on every
     * non-null entry, in the order the listeners were added.
     */
    private void notifyStatusChanged(DownloadTask task, int status)
    {
        if(listeners != null)
        {
            for(int i = 0; i < listeners.size(); i++)
            {
                DownloadTask.TaskListener l = listeners.get(i);
                if(l != null)
                {
                    l.onStatusChanged(task, status);
                }
            }
        }
    }

    private void notifyDownloadStarted(DownloadTask task, long downloadedBytes, long contentLength)
    {
        if(listeners != null)
        {
            for(int i = 0; i < listeners.size(); i++)
            {
                DownloadTask.TaskListener l = listeners.get(i);
                if(l != null)
                {
                    l.onDownloadStarted(task, downloadedBytes, contentLength);
                }
            }
        }
    }

    private void notifyTaskRemoved(DownloadTask task)
    {
        if(listeners != null)
        {
            for(int i = 0; i < listeners.size(); i++)
            {
                DownloadTask.TaskListener l = listeners.get(i);
                if(l != null)
                {
                    l.onTaskRemoved(task);
                }
            }
        }
    }

    private void notifyProgress(DownloadTask task, long downloadedBytes, long contentLength)
    {
        if(listeners != null)
        {
            for(int i = 0; i < listeners.size(); i++)
            {
                DownloadTask.TaskListener l = listeners.get(i);
                if(l != null)
                {
                    l.onProgress(task, downloadedBytes, contentLength);
                }
            }
        }
    }

    private void interruptTask(DownloadTask task)
    {
        if(task != null)
        {
            task.interrupt();
        }
    }

    /**
     * Set on every task that startNextTask starts. It forwards progress, start and removal events
     * unchanged. onStatusChanged also updates the queues and drives the chain to the next task.
     */
    private DownloadTask.TaskListener taskListener = new DownloadTask.TaskListener()
    {
        @Override
        public void onProgress(DownloadTask task, long downloadedBytes, long contentLength)
        {
            notifyProgress(task, downloadedBytes, contentLength);
        }

        @Override
        public void onDownloadStarted(DownloadTask task, long downloadedBytes, long contentLength)
        {
            notifyDownloadStarted(task, downloadedBytes, contentLength);
        }

        @Override
        public void onTaskRemoved(DownloadTask task)
        {
            notifyTaskRemoved(task);
        }

        @Override
        public void onStatusChanged(DownloadTask task, int status)
        {
            if(task.isFinished())
            {
                // Example: if the pending queue holds A (id x) and B (id y) and the running task
                // with id x finishes, A is notified with the same status and moved to finished,
                // while B stays pending.
                List<DownloadTask> sameIdTasks = new ArrayList<>();
                for(int i = 0; i < pendingTasks.size(); i++)
                {
                    DownloadTask pendingTask = pendingTasks.get(i);
                    if(task.getId().equals(pendingTask.getId()))
                    {
                        // 已经下载完成，清理等待队列中相同id的任务
                        sameIdTasks.add(pendingTask);
                        notifyStatusChanged(pendingTask, status);
                    }
                }
                // Removal happens after the loop so that the index-based scan is not shifted while
                // it runs.
                pendingTasks.removeAll(sameIdTasks);

                // 将完成任务放到完成队列
                runningTasks.remove(task);
                finishedTasks.add(task);
                finishedTasks.addAll(sameIdTasks);

                notifyStatusChanged(task, status);
            }
            else
            {
                // A paused or failed task keeps its record, so it can resume, and frees the
                // running slot.
                runningTasks.remove(task);
                notifyStatusChanged(task, status);
            }
            // This must be cleared before startNextTask, which would otherwise return at once.
            scheduling = false;
            // The next task starts only while schedulingPaused is false; getOrCreateTask and
            // resumeScheduling set it false, pauseAll sets it true.
            if(!schedulingPaused)
            {
                startNextTask();
            }
        }
    };

    public void removeListener(DownloadTask.TaskListener listener)
    {
        if(listeners == null)
        {
            return;
        }
        listeners.remove(listener);
    }

    /**
     * Clears schedulingPaused, which lets each finished task chain into the next, and tries to
     * start one now.
     */
    public void resumeScheduling()
    {
        schedulingPaused = false;
        startNextTask();
    }

    /**
     * Duplicates are not checked, so a listener added twice is notified twice per event.
     */
    public void addListener(DownloadTask.TaskListener l)
    {
        if(listeners == null)
        {
            listeners = new ArrayList<>();
        }
        listeners.add(l);
    }

    /**
     * 对路径进行编码
     */
    public String encode(String path)
    {
        return UrlUtil.encode(path);
    }

    /**
     * Sets schedulingPaused, so a finishing task no longer chains to the next one, and pauses each
     * running task.
     */
    public void pauseAll()
    {
        schedulingPaused = true;

        if(runningTasks != null && !runningTasks.isEmpty())
        {
            for(int i = 0; i < runningTasks.size(); i++)
            {
                DownloadTask task = runningTasks.get(i);
                if(task != null)
                {
                    task.pause();
                }
            }
            // Inserts the running tasks at the head of the pending queue in their running order,
            // without re-sorting by priority; the running queue itself is not cleared here.
            pendingTasks.addAll(0, runningTasks);
        }
    }

    /**
     * Deletes the stored record and removes the task only from the pending queue; a task held in
     * the running or finished queue stays there.
     */
    public void cancelTask(DownloadTask task)
    {
        DownloadDao dao = ServiceRegistry.getInstance().get(DownloadDao.class);
        if(dao != null && task != null)
        {
            dao.deleteRecord(task.getId());
        }
        if(task != null)
        {
            task.setListener(null); // 解绑事件监听器
            pendingTasks.remove(task);
        }
    }

    /**
     * The lookup order is the in-memory queues (through findTask), then the stored DAO record,
     * then a new record. Returns null only when the task is not in memory and no DAO is
     * registered. A finished task is returned without being queued; any other task is enqueued and
     * scheduling is resumed.
     */
    public DownloadTask getOrCreateTask(String id, String name, String url, String path) throws Exception
    {
        DownloadTask task = findTask(id);
        if(task == null)
        {
            DownloadDao dao = ServiceRegistry.getInstance().get(DownloadDao.class);
            if(dao != null)
            {
                DownloadRecord downloadRecord = dao.findRecord(id);

                if(downloadRecord != null)
                {
                    int prevState = downloadRecord.state;
                    task = DownloadTaskFactory.getInstance().create(downloadRecord);
                    task.setDownloadedBytes(downloadRecord.downloadedBytes);
                    task.setContentLength(downloadRecord.contentLength);

                    // Every stored state except finished is reset to paused and written back.
                    if(prevState != DownloadTask.STATE_FINISHED)
                    {
                        task.setState(DownloadTask.STATE_PAUSED);
                        dao.updateState(task.getId(), task.getState());
                    }

                    // If the file is missing, progress is reset to 0 and the state to 0, keeping
                    // the stored contentLength. For example, a record at 5000 bytes whose file was
                    // deleted restarts from byte 0.
                    File file = new File(task.getPath());
                    if(!file.exists())
                    {
                        task.setDownloadedBytes(0);
                        task.setState(0);
                        dao.updateProgress(task.getId(), 0, downloadRecord.contentLength);
                    }
                }
                else
                {
                    downloadRecord = new DownloadRecord();
                    downloadRecord.id = id;
                    downloadRecord.name = name;
                    downloadRecord.path = path;
                    downloadRecord.url = url;
                    dao.insertRecord(downloadRecord); // 持久化下载任务

                    task = DownloadTaskFactory.getInstance().create(downloadRecord);
                }
            }
        }

        if(task == null)
        {
            return null; // no DownloadDao registered
        }

        if(task.getState() == DownloadTask.STATE_FINISHED)
        {
            return task; // 已下载过了
        }

        enqueue(task);
        // Clearing the pause flag lets each finishing task chain into the next one.
        schedulingPaused = false;
        startNextTask();

        return task;
    }

    /**
     * Searches running, then pending, then finished, and returns the first task whose id matches;
     * id must be non-null because equals is called on it.
     */
    public DownloadTask findTask(String id)
    {
        int i;
        for(i = 0; i < runningTasks.size(); i++)
        {
            if(id.equals(runningTasks.get(i).getId()))
            {
                return runningTasks.get(i);
            }
        }

        for(i = 0; i < pendingTasks.size(); i++)
        {
            if(id.equals(pendingTasks.get(i).getId()))
            {
                return pendingTasks.get(i);
            }
        }

        for(i = 0; i < finishedTasks.size(); i++)
        {
            DownloadTask task = finishedTasks.get(i);
            if(id.equals(task.getId()))
            {
                // A finished task whose file is gone has its record deleted and yields null, but
                // it stays in finishedTasks.
                File f = new File(task.getPath());
                if(!f.exists())
                {
                    DownloadDao dao = ServiceRegistry.getInstance().get(DownloadDao.class);
                    if(dao != null)
                    {
                        dao.deleteRecord(task.getId());
                    }
                    return null;
                }

                return finishedTasks.get(i);
            }
        }

        return null;
    }

    /**
     * Returns the live pending Vector itself, so running and finished tasks are not included.
     */
    public List<DownloadTask> getTasks()
    {
        return pendingTasks;
    }

    public void restoreTasks()
    {
        DownloadDao dao = ServiceRegistry.getInstance().get(DownloadDao.class);

        // 1.待下载任务队列
        List<DownloadRecord> recordList = dao.getPendingRecords();
        // Each queue is cleared before it is reloaded, so calling this again does not duplicate
        // tasks.
        pendingTasks.clear();

        DownloadRecord downloadRecord;
        if(recordList != null && !recordList.isEmpty())
        {
            for(int i = 0; i < recordList.size(); i++)
            {
                downloadRecord = recordList.get(i);

                DownloadTask t = DownloadTaskFactory.getInstance().create(downloadRecord);
                t.setDownloadedBytes(downloadRecord.downloadedBytes);
                t.setContentLength(downloadRecord.contentLength);
                // Every restored pending task starts paused, or in state 0 below if its file is
                // gone.
                t.setState(DownloadTask.STATE_PAUSED);

                File f = new File(downloadRecord.path);
                if(!f.exists())
                {
                    t.setDownloadedBytes(0);
                    t.setState(0);
                    dao.updateProgress(t.getId(), 0, downloadRecord.contentLength);
                }
                // Writes back the state chosen above: paused, or 0 when the file is missing.
                dao.updateState(t.getId(), t.getState());
                enqueue(t);
            }
        }

        // 2.已下载完成任务队列
        recordList = dao.getFinishedRecords();
        finishedTasks.clear();
        if(recordList != null && !recordList.isEmpty())
        {
            for(int i = 0; i < recordList.size(); i++)
            {
                downloadRecord = recordList.get(i);

                File f = new File(downloadRecord.path);
                // A finished record whose file no longer exists is deleted from the DAO instead of
                // being loaded.
                if(!f.exists())
                {
                    dao.deleteRecord(downloadRecord.id);
                }
                else
                {
                    DownloadTask t = DownloadTaskFactory.getInstance().create(downloadRecord);
                    t.setDownloadedBytes(downloadRecord.downloadedBytes);
                    t.setContentLength(downloadRecord.contentLength);
                    t.setState(DownloadTask.STATE_FINISHED);
                    finishedTasks.add(t);
                }
            }
        }

        if(runningTasks != null && !runningTasks.isEmpty())
        {
            for(int i = 0; i < runningTasks.size(); i++)
            {
                runningTasks.get(i).pause();
            }
        }
        // During construction this list is still empty; on later calls, running tasks are paused
        // and dropped without being moved back to pending.
        runningTasks.clear();
    }

    /**
     * Interrupts the matching task in whichever queue holds it, without changing the queues or
     * schedulingPaused.
     */
    public void pauseTask(String id)
    {
        DownloadTask task = findTask(id);
        if(task != null)
        {
            interruptTask(task);
        }
    }
}
