/*
 * Appends log lines to one file on a dedicated looper thread, so callers never wait on disk. The
 * constructor makes the folder and the file on the calling thread. After start(), sendLog posts
 * each line as a message with what 1, handleMessage adds it to waitWriteLogs, and writeLogToFile
 * joins the queued lines and appends them in one write.
 */
package com.dorverio.sdk.wrapper.runtime.gameFileLogger;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dorverio.sdk.wrapper.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class GameFileLogThread extends HandlerThread implements Handler.Callback {

    /**
     * Set either in onLooperPrepared or lazily by sendLog; both bind to this thread's looper, so
     * every message lands in the same queue.
     */
    private Handler handler = null;
    private boolean isWritingFile = false;
    private ArrayList<String> waitWriteLogs = new ArrayList<>();
    private final String folderPath;
    private String fileName ;
    private String filePath ;

    public GameFileLogThread(String floderPath,String fileName){
        super("GameFileLogThread");
        this.folderPath = floderPath;
        this.fileName = "GameLog_" + fileName + ".log";
        this.filePath = folderPath + File.separator + this.fileName;
        // The folder has to exist before createFile runs, since creating a file inside a missing
        // directory fails with an IOException.
        createFolder();
        createFile();
    }
    /**
     * Only queues the line, so any thread may call this. Until the thread has started, the line is
     * dropped; once it has, a handler missing yet is made from getLooper(), which waits for the
     * looper.
     */
    public void sendLog(String msg){
        try {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = msg;
            if(handler == null && getLooper() != null)
                handler = new Handler(getLooper(), this);
            if(handler != null)
                handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 此方法将在新线程的主循环被启动前被执行
    @Override
    protected void onLooperPrepared() {
        handler = new Handler(getLooper(), this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg == null)
            return false;
        try {
            // Only what 1, the code sendLog sets, carries a log line; other messages are ignored.
            if(msg.what == 1){
                waitWriteLogs.add((String) msg.obj);
                writeLogToFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning false lets the Handler's own handleMessage run as well, which does nothing for
        // a plain Handler.
        return false;
    }
    private void createFolder(){
        File file = new File(this.folderPath);
        boolean exist = file.exists();
        LogUtils.log("TEST 日志目录：" + this.folderPath + " 是否存在：" + exist);
        if(!exist){
            file.mkdirs();
        }
    }
    private void createFile(){
        File file = new File(this.filePath);
        boolean exist = file.exists();
        LogUtils.log("TEST 日志文件：" + this.filePath + " 是否存在：" + exist);
        if(!exist){
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void writeLogToFile() {
        if (isWritingFile){
            return;
        }
        if (waitWriteLogs.size() <= 0) {
            return;
        }


        isWritingFile = true;

        StringBuilder totalLog = new StringBuilder();
        for (int i = 0; i < waitWriteLogs.size(); i++) {
            String log = waitWriteLogs.get(i);
            totalLog.append(log).append("\n");
            waitWriteLogs.remove(i);
        }
        //写入文件
        try {
            // Append mode keeps earlier lines, and try-with-resources closes the stream after each
            // batch, so no file stays open between writes.
            try (FileOutputStream fout = new FileOutputStream(this.filePath,true)) {
                // getBytes() uses the platform default charset, which is UTF-8 on Android.
                fout.write(totalLog.toString().getBytes());
                fout.flush();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        isWritingFile = false;
    }

}
