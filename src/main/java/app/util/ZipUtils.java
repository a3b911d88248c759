/*
 * Walks a zip file's entries in order and hands each one to a handler. Every error is printed and
 * swallowed, so callers get no sign of failure.
 */
package app.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    public static void extractZip(String filePath, ZipEntryHandler zipEntryHandler) {
        FileInputStream fileStream = null;
        try {
            fileStream = new FileInputStream(new File(filePath));
            ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(fileStream));
            try {
                ZipEntry zipEntry;
                while ((zipEntry = zipStream.getNextEntry()) != null) {
                    if (zipEntryHandler != null) {
                        // The handler reads the current entry's data from the shared zipStream and
                        // must not close it, since the next getNextEntry call reads from it.
                        zipEntryHandler.onEntry(zipStream, zipEntry);
                    }
                }
            } catch (Exception e) {
                // A handler exception ends the loop, so the remaining entries are skipped.
                e.printStackTrace();
            }
        } catch (FileNotFoundException fileNotFoundException) {
            fileNotFoundException.printStackTrace();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        } finally {
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public interface ZipEntryHandler {
        void onEntry(ZipInputStream zipInputStream, ZipEntry zipEntry) throws Exception;
    }
}
