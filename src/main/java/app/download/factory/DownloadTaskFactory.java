/*
 * The instance is made lazily under the class lock, so concurrent first calls share one. Each
 * create call wraps the record in a new task.
 */
package app.download.factory;

import app.download.DownloadTask;
import app.download.db.DownloadRecord;

/**
 * Builds DownloadManager's tasks from their stored records.
 */
public class DownloadTaskFactory {

    private static DownloadTaskFactory instance;

    public static synchronized DownloadTaskFactory getInstance() {
        if (instance == null) {
            instance = new DownloadTaskFactory();
        }
        return instance;
    }

    public DownloadTask create(DownloadRecord record) {
        return new DownloadTask(record);
    }
}
