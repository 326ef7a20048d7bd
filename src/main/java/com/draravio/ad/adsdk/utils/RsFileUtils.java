/*
 * Keeps an on-disk cache of ad images and the text tied to each image, under external storage at
 * <storage>/<value of AppUtils.getApkPkg>/<type>/. Images sit in an img subfolder and are keyed by
 * file name, the part of the URL after the last slash. Titles, jump URLs, descriptions and metas
 * sit in per-type text files, each holding a JSON array of one-key objects that map that image
 * name to a string. The put methods store an image or a text, the get methods read it back by the
 * same name, and the byte-array image writer caps the folder and drops the title of the image it
 * evicts. Paths are rebuilt from RsConfig on every call, so the class holds no state in memory
 * between calls.
 */
package com.draravio.ad.adsdk.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.draravio.ad.adsdk.RsConfig;
import com.draravio.ad.adsdk.bean.BitmapTypeBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Comparator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method declared directly on this class is static, so callers use the class name and never
 * need an instance.
 */
public abstract class RsFileUtils<T> {
    /**
     * Suffix added to the type to name the description file, so type "feed" reads and writes
     * "feed_description.txt" inside the "feed" folder.
     */
    public static final String DESCRIPTION_TEXT = "_description.txt";

    /**
     * 判断图片是否存在
     *
     * @param type   图片类型
     * @param imgUrl 图片地址
     * @return true存在
     */
    public static boolean imageIsExist(String type, String imgUrl) {
        // An empty type or URL can't form a path or a name, so this reports absent without
        // touching the disk.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(imgUrl)) {
            return false;
        }
        // Keeps only the last path segment: "a/b/c.jpg" gives "c.jpg", and a URL with no slash
        // gives lastIndexOf -1, start index 0, so the whole string becomes the name.
        String imgName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1, imgUrl.length());
        File dirFile = new File(Environment.getExternalStorageDirectory() + "/" + AppUtils.getApkPkg(RsConfig.getInstance().application) + "/" + type + "/img");
        // A check against a missing folder creates it as a side effect, leaving an empty img
        // directory and returning false.
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        // listFiles gives null when the path can't be listed; that case falls through to false.
        File[] file = dirFile.listFiles();
        if (file != null) {
            for (int i = 0; i < file.length; i++) {
                String name = file[i].getName();
                // Matching is by exact file name only, so two different URLs ending in the same
                // name count as the same cached image.
                if (imgName.equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 删除图片
     *
     * @param type   图片类型
     * @param imgUrl 图片地址
     */
    public static void deleteImg(String type, String imgUrl) {
        // A null imgUrl throws in substring; the catch logs it and the call then does nothing.
        try {
            String imgName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1, imgUrl.length());
            File dirFile = new File(Environment.getExternalStorageDirectory() + "/" + AppUtils.getApkPkg(RsConfig.getInstance().application) + "/" + type + "/img");
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            File[] file = dirFile.listFiles();
            if (file != null) {
                for (int i = 0; i < file.length; i++) {
                    String name = file[i].getName();
                    // Names in one directory are unique, so at most one file is removed, and a
                    // name that isn't present leaves the folder unchanged.
                    if (imgName.equals(name)) {
                        file[i].delete();
                    }
                }
            }
        } catch (Exception e) {
            RsLogUtils.e("delete img:" + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * 获得本地对应的bitmap
     *
     * @param type 信息流类型
     * @return 本地图片,不存在时为null
     */
    public static BitmapTypeBean getDiskBitmap(String type, String imgUrl) {
        RsLogUtils.i("getDiskBitmap");
        // Stays null when the folder, the URL or the matching file is missing, so null is the
        // caller's "not cached" signal.
        BitmapTypeBean bean = null;
        File dirFile = new File(Environment.getExternalStorageDirectory() + "/" + AppUtils.getApkPkg(RsConfig.getInstance().application) + "/" + type + "/img/");
        if (!dirFile.exists()) {
            RsLogUtils.i("文件夹不存在");
        } else {
            RsLogUtils.i("getDiskBitmap1");
            File[] files = dirFile.listFiles();
            // An empty imgUrl or an unlistable folder skips the search and the method returns
            // null.
            if (!TextUtils.isEmpty(imgUrl) && files != null) {
                File getFile = null;
                String imageName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1, imgUrl.length());
                for (int i = 0; i < files.length; i++) {
                    String name = files[i].getName();
                    if (imageName.equals(name)) {
                        getFile = files[i];
                        break;
                    }
                }
                if (getFile != null && getFile.exists()) {
                    // BitmapFactory.decodeFile returns null for data it can't decode; the bean is
                    // still built, so the caller can get a file name with a null bitmap.
                    Bitmap bitmap = BitmapFactory.decodeFile(getFile.getPath());
                    bean = new BitmapTypeBean().setBitmap(bitmap).setImgName(getFile.getName());
                } else {
                    RsLogUtils.i("getDiskBitmap return null");
                }
            }
        }
        return bean;
    }

    /**
     * Same lookup as getDiskBitmap but returns the File itself, leaving decoding to the caller;
     * null means no folder, empty URL, unlistable folder or no file with that name.
     */
    public static File getDiskImgFile(String type, String imgUrl) {
        Log.i("AdCache", "getDiskBitmap");
        File getFile = null;
        File dirFile = new File(Environment.getExternalStorageDirectory() + "/" + AppUtils.getApkPkg(RsConfig.getInstance().application) + "/" + type + "/img/");
        if (!dirFile.exists()) {
            Log.i("AdCache", "文件夹不存在");
        } else {
            Log.i("AdCache", "getDiskBitmap1");
            File[] files = dirFile.listFiles();
            if (!TextUtils.isEmpty(imgUrl) && files != null) {
                String imageName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1, imgUrl.length());
                for (int i = 0; i < files.length; i++) {
                    String name = files[i].getName();
                    if (imageName.equals(name)) {
                        getFile = files[i];
                        break;
                    }
                }
                if (getFile != null && getFile.exists()) {
                    return getFile;
                } else {
                    Log.i("AdCache", "getDiskBitmap return null");
                    return null;
                }
            }
        }
        // Reached only when the folder is missing or the search was skipped, so getFile is still
        // null here.
        return getFile;
    }


    /**
     * 获得本地随机的bitmap
     *
     * @param type 信息流类型
     * @return 随机的本地图片,没有时为null
     */
    public static BitmapTypeBean getDiskRandomBitmap(String type) {
        BitmapTypeBean bean = null;
        File dirFile = new File(Environment.getExternalStorageDirectory() + "/" + AppUtils.getApkPkg(RsConfig.getInstance().application) + "/" + type + "/img/");
        if (!dirFile.exists()) {
            Log.i("AdCache", "文件夹不存在");
        } else {
            File[] files = dirFile.listFiles();
            // The length check matters because Random.nextInt throws for a bound of zero.
            if (files != null && files.length != 0) {
                // nextInt(files.length) picks an index in [0, length); with three entries, indices
                // 0, 1 and 2 are equally likely. Any entry in img can be chosen, whatever its
                // contents.
                int index = new Random().nextInt(files.length);
                File getFile = files[index];
                String imgPath = getFile.getPath();//获取图片地址
                if (getFile.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                    bean = new BitmapTypeBean().setBitmap(bitmap).setImgName(getFile.getName());
                } else {
                    Log.i("AdCache", "getDiskRandomBitmap return null");
                }
            } else {
                Log.i("AdCache", "文件夹存在,但没有图片");
            }
        }
        return bean;
    }

    /**
     * Random-pick counterpart of getDiskRandomBitmap that returns the File instead of decoding it;
     * null when the folder is missing or empty.
     */
    public static File getDiskRandomImgFile(String type) {
        File getFile = null;
        File dirFile = new File(Environment.getExternalStorageDirectory() + "/" + AppUtils.getApkPkg(RsConfig.getInstance().application) + "/" + type + "/img/");
        if (!dirFile.exists()) {
            Log.i("AdCache", "文件夹不存在");
        } else {
            File[] files = dirFile.listFiles();
            if (files != null && files.length != 0) {
                int index = new Random().nextInt(files.length);
                getFile = files[index];
                String imgPath = getFile.getPath();
                if (getFile.exists()) {
                    return getFile;
                } else {
                    Log.i("AdCache", "getDiskRandomBitmap return null");
                    return null;
                }
            } else {
                Log.i("AdCache", "文件夹存在,但没有图片");
            }
        }
        return getFile;
    }

    /**
     * Bitmap overload: stores the image re-encoded as JPEG under the URL's last segment and
     * returns the name of the file it evicted, or null when nothing was evicted or the arguments
     * were empty.
     */
    public static String putImageToCache(String type, Bitmap bitmap, String imgUrl) {
        Log.i("AdCache", "putImageToCache ");
        String deleteImgName;
        // The folder is created before the arguments are checked, so a call with an empty imgUrl
        // still leaves the folder behind.
        File parentPath = new File(Environment.getExternalStorageDirectory() + "/" + AppUtils.getApkPkg(RsConfig.getInstance().application) + "/" + type + "/img/");
        if (!parentPath.exists()) {
            parentPath.mkdirs();
        }
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(imgUrl)) {
            String imgName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1, imgUrl.length());

            File[] files = parentPath.listFiles();
            deleteImgName = null;
            // Cap on the folder: with five or more entries one is removed before the write.
            // Example: 5 files, files[0] deleted, new file written, 5 again; if the new name
            // matches one of the remaining four, the write overwrites it and 4 remain. files[0] is
            // simply the first entry listFiles returns, and listFiles promises no particular
            // order.
            if (files != null && files.length >= 5) {
                // The name is read before the delete so it can be returned to the caller.
                deleteImgName = files[0].getName();
                Log.i("AdCache", "putImageToCache , files.length >= 5 , delete 第0张图片" + files[0].getName());
                files[0].delete();
            }
            File cacheTarget = new File(parentPath, imgName);
            FileOutputStream fos = null;
            try {
                // Compressing into memory first means the target file is opened only after
                // encoding finishes; quality 100 JPEG is used whatever extension the URL has.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                // FileOutputStream truncates an existing file of the same name, so caching the
                // same URL again replaces the stored image.
                fos = new FileOutputStream(cacheTarget);
                fos.write(baos.toByteArray());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            deleteImgName = null;
        }
        return deleteImgName;//返回被删除的图片名称
    }

    /**
     * Byte-array overload: writes the bytes exactly as given, and unlike the Bitmap overload it
     * also removes the evicted image's title entry.
     */
    public static String putImageToCache(String type, byte[] bytes, String imgUrl) {
        Log.i("AdCache", "putImageToCache ");
        String deleteImgName;
        File parentPath = new File(Environment.getExternalStorageDirectory() + "/" + AppUtils.getApkPkg(RsConfig.getInstance().application) + "/" + type + "/img/");
        if (!parentPath.exists()) {
            parentPath.mkdirs();
        }
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(imgUrl)) {
            String imgName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1, imgUrl.length());

            File[] files = parentPath.listFiles();
            deleteImgName = null;
            if (files != null && files.length >= 5) {
                deleteImgName = files[0].getName();
                // deleteOldInfo rewrites only the titles file, so jump, description and meta
                // entries for the evicted name stay on disk. It runs before files[0].delete().
                deleteOldInfo(type, deleteImgName);
                Log.i("AdCache", "putImageToCache , files.length >= 5 , delete 第0张图片" + files[0].getName());
                files[0].delete();
            }
            File cacheTarget = new File(parentPath, imgName);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(cacheTarget);
                fos.write(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            deleteImgName = null;
        }
        return deleteImgName;//返回被删除的图片名称
    }


    /**
     * 缓存文字部分
     *
     * @param type  信息流类型
     * @param title 文字描述
     * @param key   图片key
     */
    @SuppressLint("NewApi")
    public static void putTitleToCache(String type, String title, String key) {
        // Upsert: reads the whole titles array, changes or appends the entry for this image name,
        // then rewrites the whole file.
        Log.i("AdTitle", "writeTitleToCache = " + title);
        try {
            // A null key throws here; the outer catch logs it and nothing is written.
            String imgName = key.substring(key.lastIndexOf("/") + 1, key.length());//截取图片名称
            File dirFile = new File(Environment.getExternalStorageDirectory() + "/" + AppUtils.getApkPkg(RsConfig.getInstance().application) + "/" + type + "/", type + "_titles.txt");
            // getAllTitle returns null when the file is missing or can't be read, and null means
            // start from an empty array.
            String data = getAllTitle(type);

            JSONArray jsonArray;
            if (data == null) {
                // createNewFile does not create parent folders; if the type folder doesn't exist
                // yet it throws IOException, which the outer catch logs.
                dirFile.createNewFile();
                jsonArray = new JSONArray();
            } else {
                jsonArray = new JSONArray(data);
            }

            boolean isExist = false;
            // The loop does not stop at the first hit, so every object that holds this name gets
            // the new title.
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.getJSONObject(i).has(imgName)) {
                    jsonArray.getJSONObject(i).put(imgName, title);
                    RsLogUtils.i("有这个字符串");
                    isExist = true;
                }
            }

            // Example: [{"a.jpg":"x"}] with ("b.jpg","y") becomes [{"a.jpg":"x"},{"b.jpg":"y"}];
            // with ("a.jpg","z") it becomes [{"a.jpg":"z"}].
            if (!isExist) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(imgName, title);
                jsonArray.put(jsonObject);
            }

            // Opening without append truncates the file, so after the write it holds exactly the
            // serialized array.
            FileOutputStream fos = (new FileOutputStream(dirFile));
            try {
                String info = jsonArray.toString();
                // getBytes uses the platform default charset, matching the default-charset new
                // String(b) used by the readers.
                fos.write(info.getBytes());
            } finally {
                fos.close();//关闭资源
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the raw titles file as one string, or null when the file is missing or reading
     * fails.
     */
    public static String getAllTitle(String type) {
        String result = null;
        try {
            File file = new File(Environment.getExternalStorageDirectory() + "/" + AppUtils.getApkPkg(RsConfig.getInstance().application) + "/" + type + "/", type + "_titles.txt");
            if (file.exists()) {
                FileInputStream is = new FileInputStream(file);
                // Sizes the buffer from available() and fills it with a single read.
                byte[] b = new byte[is.available()];
                is.read(b);
                result = new String(b);
                is.close();
            } else {
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 缓存跳转地址
     *
     * @param type 分区类型
     * @param url  跳转链接
     * @param key  图片key
     */
    @SuppressLint("NewApi")
    public static void putJumpToCache(String type, String url, String key) {
        // Same upsert as putTitleToCache, applied to the jumps file; a null key throws and is
        // logged by the outer catch.
        try {
            String imgName = key.substring(key.lastIndexOf("/") + 1, key.length());//截取图片名称
            File dirFile = new File(Environment.getExternalStorageDirectory() + "/" + AppUtils.getApkPkg(RsConfig.getInstance().application) + "/" + type + "/", type + "_jumps.txt");
            String data = getAlljump(type);
            JSONArray jsonArray;
            if (data == null) {
                // Creating the parent folder first lets a jump be stored even before any image of
                // this type has created the folder.
                dirFile.getParentFile().mkdirs();
                dirFile.createNewFile();
                jsonArray = new JSONArray();
            } else {
                jsonArray = new JSONArray(data);
            }

            boolean isExist = false;
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.getJSONObject(i).has(imgName)) {
                    jsonArray.getJSONObject(i).put(imgName, url);
                    RsLogUtils.i("有这个字符串");
                    isExist = true;
                }
            }

            if (!isExist) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(imgName, url);
                jsonArray.put(jsonObject);
            }

            FileOutputStream fos = (new FileOutputStream(dirFile));
            try {
                String info = jsonArray.toString();
                fos.write(info.getBytes());
            } finally {
                fos.close();//关闭资源
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 缓存描述文字
     *
     * @param type        分区类型
     * @param description 描述文字
     * @param imgUrl      图片key
     */
    @SuppressLint("NewApi")
    public static void putDescriptionToCache(String type, String description, String imgUrl) {
        // Same upsert as putTitleToCache, applied to the description file named by
        // DESCRIPTION_TEXT.
        try {
            String imgName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1, imgUrl.length());//截取图片名称
            File dirFile = new File(Environment.getExternalStorageDirectory() + "/" + AppUtils.getApkPkg(RsConfig.getInstance().application) + "/" + type + "/", type + DESCRIPTION_TEXT);
            String data = getAllDescription(type);
            JSONArray jsonArray;
            if (data == null) {
                dirFile.createNewFile();
                jsonArray = new JSONArray();
            } else {
                jsonArray = new JSONArray(data);
            }

            boolean isExist = false;
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.getJSONObject(i).has(imgName)) {
                    jsonArray.getJSONObject(i).put(imgName, description);
                    RsLogUtils.i("有这个描述字符串");
                    isExist = true;
                }
            }

            if (!isExist) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(imgName, description);
                jsonArray.put(jsonObject);
            }

            FileOutputStream fos = (new FileOutputStream(dirFile));
            try {
                String info = jsonArray.toString();
                fos.write(info.getBytes());
            } finally {
                fos.close();//关闭资源
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 缓存详细描述
     *
     * @param type 分区类型
     * @param meta 详细描述
     * @param key  图片key
     */
    @SuppressLint("NewApi")
    public static void putMetaToCache(String type, String meta, String key) {
        // Empty meta or key means nothing is written; this also keeps a null key out of substring
        // below.
        if (TextUtils.isEmpty(meta) || TextUtils.isEmpty(key)) {
            return;
        }
        String imgName = key.substring(key.lastIndexOf("/") + 1, key.length());//截取图片名称
        try {
            File dirFile = new File(Environment.getExternalStorageDirectory() + "/" + AppUtils.getApkPkg(RsConfig.getInstance().application) + "/" + type + "/", type + "_metas.txt");
            String data = getAllMetas(type);
            // First write wins: if any object already holds this name, the stored meta is kept and
            // the method returns.
            if (data != null && hasImgKey(new JSONArray(data), imgName)) {
                return;
            }
            JSONArray jsonArray;
            if (data == null) {
                dirFile.createNewFile();
                jsonArray = new JSONArray();
            } else {
                jsonArray = new JSONArray(data);
            }

            // After the early return above, no object in this array holds imgName, so this loop
            // finds no match and the entry is appended.
            boolean isExist = false;
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.getJSONObject(i).has(imgName)) {
                    jsonArray.getJSONObject(i).put(imgName, meta);
                    RsLogUtils.i("有这个描述字符串");
                    isExist = true;
                }
            }

            if (!isExist) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(imgName, meta);
                jsonArray.put(jsonObject);
            }

            FileOutputStream fos = (new FileOutputStream(dirFile));
            try {
                String info = jsonArray.toString();
                fos.write(info.getBytes());
            } finally {
                fos.close();//关闭资源
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan for any object that has the key; getJSONObject throws JSONException if an
     * element isn't an object.
     */
    private static boolean hasImgKey(JSONArray jsonArray, String imgName) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            if (jsonArray.getJSONObject(i).has(imgName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the raw description file as one string, or null when it is missing or reading fails.
     */
    private static String getAllDescription(String type) {
        String result = null;
        try {
            File file = new File(Environment.getExternalStorageDirectory() + "/" + AppUtils.getApkPkg(RsConfig.getInstance().application) + "/" + type + "/", type + DESCRIPTION_TEXT);
            if (file.exists()) {
                FileInputStream is = new FileInputStream(file);
                byte[] b = new byte[is.available()];
                is.read(b);
                result = new String(b);
                is.close();
            } else {
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the raw metas file as one string, or null when it is missing or reading fails.
     */
    private static String getAllMetas(String type) {
        String result = null;
        try {
            File file = new File(Environment.getExternalStorageDirectory() + "/" + AppUtils.getApkPkg(RsConfig.getInstance().application) + "/" + type + "/", type + "_metas.txt");
            if (file.exists()) {
                FileInputStream is = new FileInputStream(file);
                byte[] b = new byte[is.available()];
                is.read(b);
                result = new String(b);
                is.close();
            } else {
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the raw jumps file as one string, or null when it is missing or reading fails.
     */
    public static String getAlljump(String type) {
        String result = null;
        try {
            File file = new File(Environment.getExternalStorageDirectory() + "/" + AppUtils.getApkPkg(RsConfig.getInstance().application) + "/" + type + "/", type + "_jumps.txt");
            if (file.exists()) {
                FileInputStream is = new FileInputStream(file);
                byte[] b = new byte[is.available()];
                is.read(b);
                result = new String(b);
                is.close();
            } else {
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Inner, non-static comparator, so creating one requires an instance of the enclosing class.
     */
    class FileComparator implements Comparator<File> {
        @Override
        public int compare(File file1, File file2) {
            // Returns 1 when file1 was modified later and -1 otherwise, putting older files first.
            return file1.lastModified() > file2.lastModified() ? 1 : -1;//升序
        }
    }


    /**
     * Looks up the jump URL stored for one image name. Returns null when the file is missing,
     * empty or unparseable before the loop; otherwise it returns the first value found, or the
     * string "null" when no object holds the name.
     */
    public static String getJump(String type, String imgName) {
        String result = null;
        String jumpUrl = null;
        try {
            File file = new File(Environment.getExternalStorageDirectory() + "/" + AppUtils.getApkPkg(RsConfig.getInstance().application) + "/" + type + "/", type + "_jumps.txt");
            if (file.exists()) {
                FileInputStream is = new FileInputStream(file);
                byte[] b = new byte[is.available()];
                is.read(b);
                result = new String(b);
                is.close();
            } else {
                return result;
            }
            JSONArray jsonArray = new JSONArray(result);

            for (int i = 0; i < jsonArray.length(); i++) {
                // optString falls back to "null" when the key is absent. Example:
                // [{"a.jpg":"u1"},{"b.jpg":"u2"}] with "b.jpg": i=0 gives "null", i=1 gives "u2"
                // and breaks. With "c.jpg" every step gives "null", so "null" is returned. A
                // stored value that is literally "null" is treated the same as absent.
                jumpUrl = jsonArray.getJSONObject(i).optString(imgName, "null");
                if (!jumpUrl.equals("null")) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // jumpUrl still holds the last value the loop saw, so reaching here without a match yields
        // "null" rather than null.
        result = jumpUrl;
        return result;
    }

    /**
     * Title lookup with the same rules as getJump: null for a missing, empty or unparseable file,
     * the string "null" when the name isn't found.
     */
    public static String getTitle(String type, String imgName) {
        String result = null;
        String titleResult = null;
        try {
            File file = new File(Environment.getExternalStorageDirectory() + "/" + AppUtils.getApkPkg(RsConfig.getInstance().application) + "/" + type + "/", type + "_titles.txt");
            if (file.exists()) {
                FileInputStream is = new FileInputStream(file);
                byte[] b = new byte[is.available()];
                is.read(b);
                result = new String(b);
                is.close();
            } else {
                return result;
            }
            JSONArray jsonArray = new JSONArray(result);

            for (int i = 0; i < jsonArray.length(); i++) {
                titleResult = jsonArray.getJSONObject(i).optString(imgName, "null");
                if (!titleResult.equals("null")) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        result = titleResult;
        return result;
    }

    /**
     * Description lookup with the same rules as getJump, reading the file named by
     * DESCRIPTION_TEXT.
     */
    public static String getDescription(String type, String imgName) {
        String result = null;
        String description = null;
        try {
            File file = new File(Environment.getExternalStorageDirectory() + "/" + AppUtils.getApkPkg(RsConfig.getInstance().application) + "/" + type + "/", type + DESCRIPTION_TEXT);
            if (file.exists()) {
                FileInputStream is = new FileInputStream(file);
                byte[] b = new byte[is.available()];
                is.read(b);
                result = new String(b);
                is.close();
            } else {
                return result;
            }
            JSONArray jsonArray = new JSONArray(result);

            for (int i = 0; i < jsonArray.length(); i++) {
                description = jsonArray.getJSONObject(i).optString(imgName, "null");
                if (!description.equals("null")) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        result = description;
        return result;
    }

    /**
     * Meta lookup with the same rules as getJump; since putMetaToCache keeps the first write, this
     * returns the first meta stored for the name.
     */
    public static String getMeta(String type, String imgName) {
        String result = null;
        String meta = null;
        try {
            File file = new File(Environment.getExternalStorageDirectory() + "/" + AppUtils.getApkPkg(RsConfig.getInstance().application) + "/" + type + "/", type + "_metas.txt");
            if (file.exists()) {
                FileInputStream is = new FileInputStream(file);
                byte[] b = new byte[is.available()];
                is.read(b);
                result = new String(b);
                is.close();
            } else {
                return result;
            }
            JSONArray jsonArray = new JSONArray(result);

            for (int i = 0; i < jsonArray.length(); i++) {
                meta = jsonArray.getJSONObject(i).optString(imgName, "null");
                if (!meta.equals("null")) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        result = meta;
        return result;
    }

    /**
     * 删除指定de信息
     */
    public static void deleteOldInfo(String type, String deleteImgName) {
        // Removes the title entry for one image name by reading the titles array, dropping the
        // match and rewriting the file.
        try {
            File dirFile = new File(Environment.getExternalStorageDirectory() + "/" + AppUtils.getApkPkg(RsConfig.getInstance().application) + "/" + type + "/", type + "_titles.txt");
            String data = getAllTitle(type);
            JSONArray jsonArray;
            if (data == null) {
                // A missing titles file is created and then written as "[]".
                dirFile.createNewFile();
                jsonArray = new JSONArray();
            } else {
                jsonArray = new JSONArray(data);
            }

            // Only the first object holding the name is removed; getNewJsonArrayAfterDelete stops
            // at its first match.
            jsonArray = getNewJsonArrayAfterDelete(jsonArray, deleteImgName);
            FileOutputStream fos = (new FileOutputStream(dirFile));
            try {
                String info = jsonArray.toString();
                fos.write(info.getBytes());
            } finally {
                fos.close();//关闭资源
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Finds the first object whose value for deleteImgName isn't "null" and removes that object
     * only; it can return either the same array or a new one.
     */
    @SuppressLint("NewApi")
    public static JSONArray getNewJsonArrayAfterDelete(JSONArray jsonArray, String deleteImgName) throws JSONException {
        int jLocation = -1;
        for (int i = 0; i < jsonArray.length(); i++) {
            String titleResult = jsonArray.getJSONObject(i).optString(deleteImgName, "null");
            if (!titleResult.equals("null")) {
                jLocation = i;
                break;
            }
        }
        // No match returns the input unchanged, so the caller rewrites the file with identical
        // content.
        if (jLocation == -1) {
            return jsonArray;
        }
        // JSONArray.remove exists only from API 19, so older devices rebuild the array by copying
        // every object except the one at jLocation. Example: three entries with jLocation 1 gives
        // a new array holding entries 0 and 2.
        if (Build.VERSION.SDK_INT < 19) {
            JSONArray retJsonArray = new JSONArray();
            // Index 0 copies entries 1 to the end, the same result the general branch gives with
            // an empty first loop.
            if (jLocation == 0) {
                for (int i = 1; i < jsonArray.length(); i++) {
                    retJsonArray.put(jsonArray.getJSONObject(i));
                }
            } else {
                for (int i = 0; i < jLocation; i++) {
                    retJsonArray.put(jsonArray.getJSONObject(i));
                }
                for (int i = jLocation + 1; i < jsonArray.length(); i++) {
                    retJsonArray.put(jsonArray.getJSONObject(i));
                }
            }
            return retJsonArray;
        } else {
            // On API 19 and up the object is removed in place, so the caller's array is modified
            // and then returned.
            jsonArray.remove(jLocation);
        }
        return jsonArray;
    }
}
