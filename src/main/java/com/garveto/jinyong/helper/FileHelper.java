/*
 * Holds the app's storage root on external storage and creates subfolders on demand. Files are
 * encrypted or decrypted through AESHelper with a device-derived key, and plain files are copied
 * through channels. Decryption runs on an AsyncTask and hands the result to a listener.
 */
package com.garveto.jinyong.helper;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileHelper {

    public static final File PATH = new File(FileHelper.getExternalStorageDirectory()
            .getPath(), "Jinyong");
    /**
     * Taken from HttpHelper.deviceUUID at class load, starting at index 26. The key stays fixed
     * for the process, so encryption and decryption share it.
     */
    public static final String key = HttpHelper.deviceUUID.substring(26);

    public interface OverListener {
        public void onOver();
    }

    public interface DecryptionListener {
        public void onDecryption(File file);
    }

    public static File getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * Logs the path, then creates any missing folders, so callers can write into the result
     * straight away.
     */
    public static File getProjectPath(String name) {
        File path = new File(PATH, name);
        Log.e("TAG", "path == " + path);
        if (!path.exists()) {
            path.mkdirs();
        }

        return path;
    }

    public static boolean encryption(File sourceFile, File targetFile) {
        return AESHelper.enCrypt(sourceFile, targetFile, key);
    }

    /**
     * The source is deleted only after every byte has been transferred. IO errors are printed
     * and swallowed, so the caller gets no failure signal.
     */
    public static void fileChannelCopy(File source, File dest, boolean deleteSource) {
        FileInputStream fi = null;
        FileOutputStream fo = null;
        FileChannel in = null;
        FileChannel out = null;
        try {
            fi = new FileInputStream(source);
            fo = new FileOutputStream(dest);
            in = fi.getChannel();
            out = fo.getChannel();
            long size = in.size();
            long pos = 0;
            // transferTo may move fewer bytes than asked, so this loops until the whole size is
            // sent. A zero or negative count stops the loop rather than spinning.
            while (pos < size) {
                long n = in.transferTo(pos, size - pos, out);
                if (n <= 0) {
                    break;
                }
                pos += n;
            }
            // Deletes the source only on a full copy. A short transfer leaves the source in place.
            if (deleteSource && pos >= size) {
                source.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            try {
                if (fi != null) {
                    fi.close();
                }
                if (in != null) {
                    in.close();
                }
                if (fo != null) {
                    fo.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The result is reported only through the listener, on the main thread after the background
     * decrypt. When the source is missing, no task runs and the listener is never called.
     */
    public static boolean decryption(final File sourceFile, final File targetFile,
                                     final DecryptionListener listener) {
        boolean state = false;
        if (sourceFile.exists()) {
            new AsyncTask<Void, Void, File>() {
                @Override
                protected File doInBackground(Void... params) {
                    AESHelper.decrypt(sourceFile, targetFile, key);
                    return targetFile;
                }

                protected void onPostExecute(File file) {
                    super.onPostExecute(file);
                    listener.onDecryption(file);
                }
            }.execute();
        }

        return state;
    }

    /**
     * The name gets two flag characters as a prefix, under the image folder. For example,
     * "a/b.png" with isSelect true and isOpen false becomes image/f0b.png.
     */
    public static File getBitmapFile(String file, boolean isSelect, boolean isOpen) {
        return new File(getProjectPath("image"),
                (isSelect ? "f" : "0") + (isOpen ? "f" : "0") + new File(file).getName());
    }
}
