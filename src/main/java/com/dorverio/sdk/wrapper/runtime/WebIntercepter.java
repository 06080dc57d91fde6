/*
 * Serves game resources from the local cache directory held by ResCacheControl. A URL is reduced
 * to a path suffix by ResCacheControl.getPathSuffix, its extension is looked up in mimeTypeTable,
 * and the suffix may be rewritten through comporeTypeTable. The result is then resolved under
 * localPath by getCacheFile, and only a known type with an existing file inside that directory is
 * returned. A single instance is created lazily by getInstance.
 */
package com.dorverio.sdk.wrapper.runtime;

import android.webkit.WebResourceResponse;

import com.dorverio.sdk.wrapper.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

public class WebIntercepter {

    public RuntimeActivity mActivity;
    public static WebIntercepter sControl;
    /**
     * Keyed by extension including the leading dot, as produced by lastIndexOf('.') on the suffix.
     */
    HashMap<String, String> mimeTypeTable;
    /**
     * Maps a requested extension to the one actually stored on disk. The ".mp3?useDom=1" key shows
     * that query text stays part of the suffix, and such requests are served from the plain .mp3
     * file.
     */
    HashMap<String, String> comporeTypeTable;

    public WebIntercepter() {
        mActivity = null;
        mimeTypeTable = new HashMap<String, String>();
        mimeTypeTable.put(".json", "application/json");
        mimeTypeTable.put(".png", "image/png");
        mimeTypeTable.put(".js", "application/javascript");
        mimeTypeTable.put(".jpg", "image/jpeg");
        mimeTypeTable.put(".mp3", "audio/x-mpeg");
        mimeTypeTable.put(".mp3?useDom=1", "audio/x-mpeg");
        mimeTypeTable.put(".plist", "text/plain");
        mimeTypeTable.put(".atlas", "text/xml");
        mimeTypeTable.put(".css", "text/css");
        mimeTypeTable.put(".html", "text/html");

        comporeTypeTable = new HashMap<String, String>();
        comporeTypeTable.put(".mp3?useDom=1", ".mp3");
    }

    public static WebIntercepter getInstance() {
        if (sControl == null) {
            sControl = new WebIntercepter();
        }
        return sControl;
    }

    void setActivity(RuntimeActivity acvitity) {
        mActivity = acvitity;
    }

    private static void sendLog(String msg)
    {
        LogUtils.log("WebCacheControl --> " + msg);
    }

    /**
     * Recursively logs every directory and file below filePath; it returns silently when the path
     * is not a readable directory, because listFiles gives null.
     */
    public void dumpFiles(String filePath){
        File file = new File(filePath);
        File[] array = file.listFiles();

        if(array==null)return;


        for(int i=0;i<array.length;i++){
            File child=array[i];
            if(child.isDirectory()){
                sendLog("Directory path --> " + child.getPath());
                this.dumpFiles(child.getPath());
            }

            if(child.isFile()){
                sendLog("File path --> " + child.getAbsolutePath());
            }
        }
    }


    /**
     * Example: suffix "snd/bgm.mp3?useDom=1" gives ext ".mp3?useDom=1", MIME "audio/x-mpeg" and
     * suffix "snd/bgm.mp3". dotIndex > 0 skips names whose only dot is the first character. It
     * returns null for unknown types or uncached files, and otherwise an open stream owned by
     * whoever consumes the response.
     */
    public WebResourceResponse getInterceptRespone(String url){
        String suffix = ResCacheControl.getPathSuffix(url);
        int dotIndex = 0;
        String mineType = null;
        if (suffix != null) {
            dotIndex = suffix.lastIndexOf('.');
            if (dotIndex > 0) {
                String ext = suffix.substring(dotIndex);
                mineType = mimeTypeTable.get(ext);
                String comporType = comporeTypeTable.get(ext);
                if (comporType != null) {
                    suffix = suffix.substring(0, dotIndex) + comporType;
                }
            }
        }

        if (mineType != null) {
            try {
                File file = getCacheFile(suffix);
                if (file != null && file.exists()) {
                    FileInputStream inputStream = new FileInputStream(file);
                    return new WebResourceResponse(mineType, "UTF-8", inputStream);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Same extension lookup without the comporeTypeTable rewrite and without touching the disk.
     */
    public String getMimeType(String url){
        String suffix = ResCacheControl.getPathSuffix(url);
        int dotIndex = 0;
        String mineType = null;
        if (suffix != null) {
            dotIndex = suffix.lastIndexOf('.');
            if (dotIndex > 0) {
                mineType = mimeTypeTable.get(suffix.substring(dotIndex));
            }
        }
        return mineType;
    }

    /**
     * Follows the same suffix rewrite and cache check as getInterceptRespone, but returns the File
     * instead of opening a stream.
     */
    public File getInterceptFile(String url) {
        String suffix = ResCacheControl.getPathSuffix(url);
        int dotIndex = 0;
        String mineType = null;

        if (suffix != null) {
            dotIndex = suffix.lastIndexOf('.');
            if (dotIndex > 0) {
                String ext = suffix.substring(dotIndex);
                mineType = mimeTypeTable.get(ext);
                String comporType = comporeTypeTable.get(ext);
                if (comporType != null) {
                    suffix = suffix.substring(0, dotIndex) + comporType;
                }
            }
        }


        if (mineType != null) {
            try {
                File file = getCacheFile(suffix);
                if (file != null && file.exists()) {
                    return file;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Joins localPath and the suffix, then returns null if the result resolves outside localPath
     * (e.g. "../x"), does not exist, or canonicalisation throws.
     */
    public File getCacheFile(String pathSuffix) {
        try {
            String localPath = ResCacheControl.getInstance().localPath;
            String localFileName = localPath + "/" + pathSuffix;
            File file = new File(localFileName);
            if (!isInsideDirectory(new File(localPath + "/"), file)) {
                return null;
            }
            if (file.exists()) {
                return file;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * The separator is appended before the prefix test so a sibling such as ".../cache2/a" does
     * not count as inside ".../cache".
     */
    private static boolean isInsideDirectory(File dir, File file) throws java.io.IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }
}
