/*
 * Checks cached files against expected MD5 digests on a dedicated looper thread and deletes the
 * copies that differ. sendTryFixFiles posts a JSON array of {file, md5} entries to the handler
 * built in onLooperPrepared. handleMessage queues that array in infosList, and tryFixFiles takes
 * the oldest one, hashes each cached copy and reports two quoted path lists back through
 * ResCacheControl.cacheFixJSCall. A failure along this path is reported through
 * cacheFixJSCallError instead.
 */
package com.dorverio.sdk.wrapper.runtime.cacheFix;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dorverio.sdk.wrapper.runtime.ResCacheControl;
import com.dorverio.sdk.wrapper.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CacheFixThread extends HandlerThread implements Handler.Callback {

    /**
     * Created on the looper thread in onLooperPrepared; until then sendTryFixFiles drops its
     * message without any report.
     */
    private Handler handler = null;
    /**
     * Pending arrays in arrival order; tryFixFiles always consumes index 0.
     */
    private ArrayList<JSONArray> infosList = new ArrayList<JSONArray>();
    /**
     * Stops tryFixFiles from starting a second array while one is still being checked; it is
     * cleared on both the success and the exception path.
     */
    private boolean isChecking = false;
    public CacheFixThread(){
        super("CacheFixThread");
    }

    public void sendTryFixFiles(JSONArray fileInfos){
        try {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = fileInfos;
            if(handler != null) handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            ResCacheControl.getInstance().cacheFixJSCallError();
        }
    }

    protected void onLooperPrepared() {
        handler = new Handler(getLooper(), this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg == null) return false;
        try {
            if (msg.what == 1) {
                JSONArray fileInfos = (JSONArray)msg.obj;
                infosList.add(fileInfos);
                tryFixFiles();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ResCacheControl.getInstance().cacheFixJSCallError();
        }
        // Returning false lets Handler fall through to its own handleMessage, which the plain
        // Handler built here leaves empty.
        return false;
    }


    public void tryFixFiles() {
        try {
            if(isChecking) return;
            // Takes the oldest queued array; an empty list throws here and ends in
            // cacheFixJSCallError.
            JSONArray nowTask = infosList.get(0);
            if(nowTask == null) return;
            infosList.remove(0);
            isChecking = true;

            // Both strings become bracketed lists of single-quoted paths with a trailing comma,
            // e.g. file a matching and file b differing gives checkStr "['a',]" and notEqualStr
            // "['b',]".
            String checkStr = "[";
            String notEqualStr = "[";
            for (int i = 0; i < nowTask.length(); i ++) {
                JSONObject fileInfo = nowTask.getJSONObject(i);
                String filePath = fileInfo.getString("file");
                String fileMD5 = fileInfo.getString("md5");
                String filePathInCache = ResCacheControl.getInstance().getCachePath(filePath);
                if (isRightCache(filePathInCache, fileMD5)) {
                    checkStr += "'" + filePath + "',";
                } else {
                    notEqualStr += "'" + filePath + "',";

                    //删除本地MD5不一致的缓存文件
                    ResCacheControl.getInstance().removeSimilarNameCache(filePathInCache);
                    new File(filePathInCache).delete();
                }
            }
            checkStr += "]";
            notEqualStr += "]";

            ResCacheControl.getInstance().cacheFixJSCall(notEqualStr, checkStr);
            isChecking = false;

        } catch (Exception e) {
            e.printStackTrace();
            ResCacheControl.getInstance().cacheFixJSCallError();
            isChecking = false;
        }
    }



    /**
     * A missing path, a directory or any exception counts as a valid cache, so only an existing
     * file whose digest differs fails; a null digest from getFileMD5 also fails because
     * equals(null) is false.
     */
    private boolean isRightCache(String filePath, String fileMD5) {
        boolean result = true;
        try {
            File cacheFile = new File(filePath);
            if(!cacheFile.exists()) return true;
            if (cacheFile.isFile() && cacheFile.exists()) {
                String fMD5 = getFileMD5(cacheFile);
                if (!fileMD5.equals(fMD5)) {
                    result = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Streams the file in 1024-byte blocks into MD5 and returns the hex digest, or null when the
     * path is not a file or reading throws; the elapsed time is only logged.
     */
    private String getFileMD5(File file) {
        if (file == null || !file.isFile()) return null;
        double begin = System.currentTimeMillis();
        final int size = 1024;
        byte[] b = new byte[size];
        MessageDigest digest;
        try (FileInputStream in = new FileInputStream(file)){
            digest = MessageDigest.getInstance("MD5");
            for (int n; (n = in.read(b, 0, size)) != -1; ) {
                digest.update(b, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        byte[] md5 = digest.digest();
        double costTime = System.currentTimeMillis() - begin;
        LogUtils.log("计算 " + file.getAbsolutePath() + " MD5耗时：" + costTime);
        return BytesConvertToHexString(md5);
    }


    /**
     * Each byte becomes two lowercase hex digits, padded with a leading 0, so 0x0A gives "0a" and
     * a 16-byte MD5 gives 32 characters.
     */
    private static String BytesConvertToHexString(byte[] bt) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bt.length; i++) {
            String stmp = Integer.toHexString(bt[i] & 0xFF);
            if (stmp.length() == 1) {
                sb.append("0" + stmp);
            } else {
                sb.append(stmp);
            }
        }
        return sb.toString();
    }

}
