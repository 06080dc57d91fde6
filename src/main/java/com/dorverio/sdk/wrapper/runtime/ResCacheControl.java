/*
 * Copies a zip bundled in the app assets into a cache directory under the app's files dir and
 * unpacks it there on a background thread, posting progress and text to a loading bar through the
 * activity's handler. When done, it tells the activity that local resources are ready. An empty
 * marker file named after the asset zip records that this zip was already unpacked, so a later
 * begin skips extraction. The class also maps URLs on the main web host to cache-relative paths,
 * deletes older same-prefix siblings of a new cache file, and relays file-repair requests and
 * results between a background thread and JavaScript. setActivity must run before begin, because
 * begin and every progress helper dereference activity.
 */
package com.dorverio.sdk.wrapper.runtime;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorverio.sdk.wrapper.runtime.cacheFix.CacheFixThread;
import com.dorverio.sdk.wrapper.utils.LogUtils;
import com.dorrezo.maplestory.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.List;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.progress.ProgressMonitor;
import net.lingala.zip4j.util.Zip4jUtil;

import org.json.JSONArray;

public class ResCacheControl {
    /**
     * Created by getInstance on first use; the static helpers isInMainWeb and getPathSuffix reach
     * the activity through it, so they need setActivity to have run.
     */
    public static ResCacheControl sControl = null;
    public RuntimeActivity activity = null;
    /**
     * Stays empty until begin sets it, so getCachePath("res/a.png") called earlier returns
     * "/res/a.png".
     */
    public String localPath = "";
    /**
     * Used twice: as the substring searched for in asset names, and as the file name of the copied
     * archive inside localPath.
     */
    public String zipFile = "localRes";
    public String zipPassword = "ZIP_PASSWORD_PLACEHOLDER";
    public ProgressBar loadingBar = null;
    public TextView loadingText = null;
    public static final String APP_RES_CACAHE_DIRNAME = "/resCahce";
    public static final String jsFileName = "index.js";
    public static final String tempExt = ".downLoading";

    public static ResCacheControl getInstance(){
        if (sControl == null)
        {
            sControl = new ResCacheControl();
        }
        return sControl;
    }

    /**
     * The bar looked up here may be null if the view is not yet present;
     * setLoadingProgressBarValue looks it up again in that case.
     */
    void setActivity(RuntimeActivity pActivity)
    {
        this.activity = pActivity;
        loadingBar = activity.findViewById(R.id.loadingProgressBar);
    }
    public void begin() {

        this.localPath = this.activity.getFilesDir().getAbsolutePath() + APP_RES_CACAHE_DIRNAME;
        // Everything in this runnable runs off the UI thread, so any view change inside it is
        // posted to activity.mHandler.
        Runnable r = new Runnable() {
            public void run() {
                // Null when no asset name contains zipFile; beUnZipPreStorageRes then returns true
                // and extraction is skipped.
                final String zipName = getNewestResZipFile();
                // True means the marker for this exact zip name already exists in localPath, so
                // the cache is current and the activity is told at once.
                if (beUnZipPreStorageRes(zipName)) {
                    activity.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateLoadingProgressBarVisible(View.GONE);
                            activity.unZipLocalResFinish();
                        }
                    });
                    return;
                }
                activity.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateLoadingProgressBarVisible(View.VISIBLE);
                        setLoadingProgressBarText(activity.getString(R.string.local_res_checking));
                    }
                });
                // The asset is first copied to localPath/localRes because ZipFile below is opened
                // from a file path.
                copyFilesFassets(zipName, localPath + "/" + zipFile);
                setLoadingProgressBarText(activity.getString(R.string.local_res_init));
                // The last argument is the marker path localPath/<asset zip name>; after a
                // successful unpack the copied archive becomes that marker.
                boolean isOk = unZipPreStorageResNoOverwrite(localPath + "/" + zipFile,localPath, zipPassword, localPath + "/" + zipName);
                // The bar is hidden through a handler post, but activity.unZipLocalResFinish is
                // called here on the worker thread, unlike the early-exit branch.
                unZipLocalResFinish(isOk);

            }
        };
        new Thread(r).start();

        // The repair thread is created only on the first begin; if tryFixFiles runs before that,
        // the call on the null field throws, and the exception is reported to JavaScript as a fix
        // error.
        if(cacheFixThread == null) {
            cacheFixThread = new CacheFixThread();
            cacheFixThread.start();
        }
    }

    public String getCachePath(String relativePath)
    {
        return localPath + "/" + relativePath;
    }

    public boolean isExistRelativePath(String relativePath)
    {
        return isExistFile(getCachePath(relativePath));
    }


    /**
     * Returns false both when the path is absent and when the check throws, for example on a null
     * path.
     */
    public boolean isExistFile(String sPath)
    {
        try
        {
            if ((new File(sPath).exists())) {
                return true;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Returns the first root asset whose name contains zipFile, such as "localRes_2.zip", in the
     * order the asset list gives; null when none matches or listing fails.
     */
    private String getNewestResZipFile()
    {
        String fileName = null;
        try {
            String[] files = activity.getAssets().list("");

            for(int i = 0; i < files.length; ++i) {
                if(files[i].indexOf(zipFile) != -1) {
                    fileName = files[i];
                    break;
                }
            }
        } catch (Exception e) {

        }
        return fileName;
    }
    /**
     * Returns true if no zip was found or its marker already exists. When the marker is missing,
     * removeSimilarNameFile returns at once, because the path is not an existing file.
     */
    private boolean beUnZipPreStorageRes(String fileNmae)
    {
        if (fileNmae == null)
        {
            return true;
        }
        File f = new File(localPath + "/" + fileNmae);
        boolean ret = f.exists();
        if (!ret)
        {
            removeSimilarNameFile(f);
        }
        return ret;
    }

    /**
     * Creates missing parent directories, then streams 4096 bytes at a time. Errors are only
     * printed, so the caller learns of a failed copy only when the unzip step fails.
     */
    private void copyFilesFassets( String filePath, String desPath) {
        try {
            File f = new File(desPath);
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }
            try (InputStream is = activity.getAssets().open(filePath);
                 FileOutputStream  fos = new FileOutputStream(f)) {
                byte[] buffer = new byte[4096];
                int len = -1;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Extraction runs on zip4j's own thread; this loop polls the monitor every 100 ms and forwards
     * its percent until the state returns to READY.
     */
    private boolean unZipPreStorageRes(String zipFileName, String UnZipPath, String password) {
        boolean result = true;

        try {
            ZipFile zipFile = new ZipFile(zipFileName);
            if (zipFile.isEncrypted()) {
                zipFile.setPassword(password.toCharArray());
            }
            ProgressMonitor prog = zipFile.getProgressMonitor();
            zipFile.setRunInThread(true);
            zipFile.extractAll(UnZipPath);
            while(!prog.getState().equals(ProgressMonitor.State.READY))
            {
                setLoadingProgressBarValue(prog.getPercentDone());
                Thread.sleep(100);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Extracts each file entry unless the target already exists with exactly the entry's
     * modification time, so files left unchanged from an earlier run are not rewritten.
     */
    private boolean unZipPreStorageResNoOverwrite(String zipFileName, String UnZipToPath, String password, String converVersionPath) {
        boolean result = true;

        try {
            ZipFile zipFile = new ZipFile(zipFileName);
            if (zipFile.isEncrypted()) {
                zipFile.setPassword(password.toCharArray());
            }
            List<FileHeader> fileHeaders = zipFile.getFileHeaders();
            int count = fileHeaders.size();
            for (int i = 0; i < count; i++) {
                FileHeader fileHeader = fileHeaders.get(i);
                if (fileHeader.isDirectory())
                    continue;
                String filePath = UnZipToPath + "/" + fileHeader.getFileName();
                File desFile = new File(filePath);
                boolean bLoad = true;
                if (desFile.exists())
                {
                    long dFileLastModifyTime = fileHeader.getLastModifiedTime();
                    // Zip entries hold DOS-format times; the value is converted to Java
                    // milliseconds so it can be compared with File.lastModified.
                    dFileLastModifyTime = Zip4jUtil.dosToJavaTme(dFileLastModifyTime);
                    if(desFile.lastModified() == dFileLastModifyTime)
                    {
                        bLoad = false;
                    }
                }

                if (bLoad)
                {
                    zipFile.extractFile(fileHeader, UnZipToPath);
                }

                // Progress counts entries, skipped ones included; with 4 entries the bar reads 25,
                // 50, 75, 100.
                setLoadingProgressBarValue((int)((i + 1) * 100.0F / count));
            }
            // Reached only if no entry threw, so the marker is written only after a complete pass.
            convertToVersionFile(zipFileName,converVersionPath);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Renames the copied archive to the marker path, then truncates it to empty, leaving a
     * zero-length file whose name is the asset zip name. If the rename fails, FileWriter still
     * creates the empty marker.
     */
    private  void convertToVersionFile(final String zipFileName,final String converVersionPath)
    {
            File file = new File(zipFileName);
            File renameFile = new File(converVersionPath);
            file.renameTo(renameFile);
            try (FileWriter fw = new FileWriter(renameFile)) {
                fw.write("");
                fw.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    private void unZipLocalResFinish(boolean isOk)
    {
        setLoadingProgressBarVisible(View.GONE);
        activity.unZipLocalResFinish();
    }


    /**
     * Touches views directly, so it must run on the UI thread; callers post it through
     * activity.mHandler.
     */
    public void updateLoadingProgressBarVisible(int visibility)
    {
        View barBg = activity.findViewById(R.id.barBg);
        View loadingBarText = activity.findViewById(R.id.loadingBarText);
        barBg.setVisibility(visibility);
        loadingBarText.setVisibility(visibility);
        loadingBar.setVisibility(visibility);
    }

    /**
     * Does nothing when no bar was found, so no view is touched on a layout without one.
     */
    public void setLoadingProgressBarVisible(final int iValue)
    {
        if (loadingBar == null)
        {
            return;
        }
        activity.mHandler.post(new Runnable() {
            public void run() {
                updateLoadingProgressBarVisible(iValue);
            }
        });
    }

    /**
     * Posts the update so callers on worker threads, such as the unzip loops, can report progress.
     */
    public void setLoadingProgressBarValue(final int iValue)
    {
        if (loadingBar == null)
        {
            loadingBar = activity.findViewById(R.id.loadingProgressBar);
        }
        if (loadingBar == null)
        {
            return;
        }
        activity.mHandler.post(new Runnable() {
            public void run() {
                loadingBar.setProgress(iValue);
            }
        });
    }

    public void setLoadingProgressBarText(final String sValue)
    {
        if (loadingText == null)
        {
            loadingText = activity.findViewById(R.id.loadingBarText);
        }
        if (loadingText == null)
        {
            return;
        }
        activity.mHandler.post(new Runnable() {
            public void run() {
                loadingText.setText(sValue);
            }
        });
    }


    public boolean isInMainWeb(String url){
        int hostStart = url.indexOf("://");
        if (hostStart == -1)
        {
            return false;
        }
        hostStart += "://".length();
        String mainWebLocation = getInstance().activity._mainWebLocation;
        int lastIndex = hostStart + mainWebLocation.length();
        if (url.length() > lastIndex)
        {

            if ('/' != url.charAt(lastIndex))
            {
                return false;
            }
        }
        return stringCompareRange(url, mainWebLocation, hostStart);
    }

    private CacheFixThread cacheFixThread;

    /**
     * Errors while handing the list to the repair thread are reported to JavaScript as a fix error
     * instead of being thrown.
     */
    public void tryFixFiles(JSONArray files){
        try {
            cacheFixThread.sendTryFixFiles(files);
        }
        catch (Exception e)
        {
            ResCacheControl.getInstance().cacheFixJSCallError();
        }

    }

    /**
     * Both arguments are spliced into the script as raw JavaScript expressions, so they must
     * already be valid JavaScript values.
     */
    public void cacheFixJSCall(String succFiles,String failFiles)
    {
        if ( activity != null) {
            activity.onCallJsFunction("mx.CacheFixJSCall.setCacheFixResult(" + succFiles + "," + failFiles + ")");
        }
    }

    public void cacheFixJSCallError(){
        if ( activity != null) {
            activity.onCallJsFunction("mx.CacheFixJSCall.fixCacheError()");
        }
    }

    /**
     * For an index.js path, sibling folders of its parent that share the folder's name prefix are
     * deleted; for any other path, sibling files that share the file's prefix are deleted.
     * Exceptions, such as a name with no dot, are caught and printed.
     */
    public static void removeSimilarNameCache(String filePath)
    {
        try {
            File f = new File(filePath);
            if (f.getName().compareTo(ResCacheControl.jsFileName) == 0 )
            {
                removeSimilarNameFolder(f.getParentFile());
            }
            else
            {
                removeSimilarNameFile(f);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Deletes other files in the same folder whose names start with this file's prefix up to and
     * including the first dot, and end with its last extension or that extension plus tempExt. For
     * "main.abc.js", the prefix is "main." and the extension ".js", so "main.old.js" and
     * "main.x.js.downLoading" go, while "main.abc.js" stays. It returns at once unless the
     * argument is an existing file.
     */
    public static void removeSimilarNameFile(File newestFile)
    {
        boolean isFile = newestFile.isFile();
        if (!isFile)
        {
            return;
        }
        String newestFileName = newestFile.getName();
        String fName = newestFile.getName();
        String ext = fName.substring(fName.lastIndexOf('.'));
        String tempExt = ext + ResCacheControl.tempExt;
        String fCommentName = fName.substring(0, fName.indexOf('.') + 1);
        File folder = newestFile.getParentFile();
        for (File itFile : folder.listFiles()) {
            fName = itFile.getName();
            if (!fName.equals(newestFileName) && itFile.isFile() == isFile
                    && stringCompareRange(fName, fCommentName, 0)
                    && (stringCompareRange(fName, ext, fName.length() - ext.length())
                    || stringCompareRange(fName, tempExt, fName.length() - tempExt.length()))
                   ) {
                LogUtils.log("removeSimilarNameFile fname = " + fName + " newestFileName = " + newestFileName);
                itFile.delete();
            }
        }
    }

    /**
     * Deletes sibling directories whose names start with this directory's prefix through its first
     * dot. A name with no dot gives an empty prefix, which every other sibling directory matches.
     * File.delete removes a directory only if it is empty.
     */
    public static void removeSimilarNameFolder(File newestFile)
    {
        boolean isFile = newestFile.isFile();
        if (isFile)
        {
            return;
        }
        String newestFileName = newestFile.getName();
        String fName = newestFile.getName();
        String fCommentName = fName.substring(0, fName.indexOf('.') + 1);
        File folder = newestFile.getParentFile();
        File[] files = folder.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; ++i) {
                File itFile = files[i];
                fName = itFile.getName();
                if (!fName.equals(newestFileName) && itFile.isFile() == isFile
                        && stringCompareRange(fName, fCommentName, 0)) {
                    LogUtils.log("removeSimilarNameFolder fname = " + fName + " newestFileName = " + newestFileName);
                    itFile.delete();
                }
            }
        }
    }



public static String getPathSuffix(String sUrl)
    {
        String mainWebLocation = getInstance().activity._mainWebLocation;
        int mainWebLoc = sUrl.indexOf(mainWebLocation);
        if (mainWebLoc == -1)
        {
            return null;
        }
        int pathStart = sUrl.indexOf('/', mainWebLoc + mainWebLocation.length());
        ++pathStart;
        // pathStart is 0 only when indexOf found no '/' after the host.
        if (pathStart == 0)
        {
            return null;
        }
        int i = 0;
        for (; i < matchSlash.length; ++i) {
            if (stringCompareRange(sUrl, matchSlash[i], pathStart)) {
                break;
            }
        }
        if (i != matchSlash.length)
        {
            return sUrl.substring(pathStart - 1);
        }
        else if ( sUrl.indexOf('/', pathStart) == -1)
        {
            return sUrl.substring(pathStart -1);
        }
        return null;
    }

    /**
     * Path prefixes that getPathSuffix accepts even when the path has more '/' segments below
     * them.
     */
    static private String[] matchSlash = {"src/", "res/", "subpackages/"};

    /**
     * True when src occurs in dst starting at dStart. It is false for a negative start or when src
     * would run past the end of dst. An empty src matches at any start up to dst.length().
     */
    public static boolean stringCompareRange(String dst, String src, int dStart)
    {
        int srcLen = src.length();
        if (dStart < 0 || dst.length() < dStart + srcLen)
        {
            return false;
        }
        int i = 0;
        while (i < srcLen) {
            if (dst.charAt(dStart++) != src.charAt(i++)) {
                return false;
            }
        }
        return true;
    }
}
