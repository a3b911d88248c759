/*
 * Stream and file helpers built around copyStream, which moves bytes in 1 KB chunks; the other
 * methods open files around it and close only the streams they opened. The directory helpers
 * create missing folders and return the File whether or not creation succeeded.
 */
package app.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class FileUtils {

    public static void copyFile(File source, File destination) throws IOException {

        InputStream in = null;
        OutputStream out = null;

        try {

            in = new FileInputStream(source);
            out = new FileOutputStream(destination);
            copyStream(in, out);

        } finally {
            if (in != null) in.close();
            if (out != null) out.close();
        }
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {

        // Neither stream is closed or flushed here; the caller owns both.
        byte[] buff = new byte[1024];
        int bytesRead = 0;

        while ((bytesRead = in.read(buff, 0, buff.length)) != -1) {
            out.write(buff, 0, bytesRead);
        }

    }

    public static void writeStreamToFile(InputStream inputStream, File outputFile) throws IOException {
        OutputStream outputStream = null;

        try {
            outputStream = new FileOutputStream(outputFile);
            // Only the output file is closed; inputStream stays open for the caller.
            copyStream(inputStream, outputStream);
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
        }

    }

    public static boolean createFileWithLength(String filePath,
                                               long length) throws IOException {
        File file = new File(filePath);
        // Create the folder if it doesn't exist
        file.getParentFile().mkdirs();
        // Mode "rw" creates the file if it is absent; setLength truncates a longer file or extends
        // a shorter one, so a 10-byte file with length 4 keeps only its first 4 bytes. The method
        // returns true or throws.
        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
        randomAccessFile.setLength(length);
        randomAccessFile.close();
        return true;
    }

    public static byte[] readFileBytes(File file) throws Exception {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The whole file is held in memory, so the file's size bounds memory use.
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            FileUtils.copyStream(in, bout);
            return bout.toByteArray();
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    public static byte[] readStreamBytes(InputStream in) throws IOException {
        ByteArrayOutputStream bout = null;
        try {
            bout = new ByteArrayOutputStream();
            // in is read to its end but not closed.
            FileUtils.copyStream(in, bout);
            return bout.toByteArray();
        } finally {
            bout.close();
        }
    }

    public static File getOrCreateDir(File parent, String name) {
        File dir = new File(parent, name);
        // If a plain file exists at this path, mkdirs fails, yet the File is still returned, so
        // callers can receive a path that is not a directory.
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }

        return dir;
    }

    /**
     * The directory under the app's external files folder, or under its internal one when no
     * external storage is mounted.
     */
    public static File getOrCreateDir(Context context, String name) {
        File base = context.getExternalFilesDir(null);
        return getOrCreateDir(base != null ? base : context.getFilesDir(), name);
    }

}
