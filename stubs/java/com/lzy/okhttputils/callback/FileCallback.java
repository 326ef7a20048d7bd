package com.lzy.okhttputils.callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

/**
 * Stand-in for okhttputils' FileCallback: saves the answer body as destFileName in destFileDir
 * (made if missing) and hands over that file.
 */
public abstract class FileCallback extends AbsCallback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response) throws Exception {
        File dir = new File(destFileDir);
        dir.mkdirs();
        File file = new File(dir, destFileName);
        InputStream in = response.body().byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            // Progress is not reported while the body is saved, unlike okhttputils, which calls
            // downloadProgress as bytes arrive.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
        return file;
    }
}
