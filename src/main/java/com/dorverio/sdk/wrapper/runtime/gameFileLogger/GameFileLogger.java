/*
 * Process-wide entry point for the game's file log. init creates one GameFileLogThread that writes
 * under the app's internal files folder, and log stamps each message with the local time before
 * handing it to that thread. A message logged before init is only echoed through LogUtils, because
 * no thread exists yet.
 */
package com.dorverio.sdk.wrapper.runtime.gameFileLogger;

import android.app.Activity;

import com.dorverio.sdk.wrapper.utils.LogUtils;

import java.io.File;
import java.util.Calendar;

public class GameFileLogger {
    private Activity activity = null;

    // 静态实例
    private static final GameFileLogger  instance =  new GameFileLogger();

    public static String LOGFILE_DIRNAME = "gamelog";

    // 日志目录路径
    private String floderPath ;
    // 接受日志的线程
    private GameFileLogThread thread = null;

    // 获取单例
    public static GameFileLogger getInstance() {
        return instance;
    }

    private GameFileLogger() {
    }
    // 初始化
    public void init(Activity act){
        this.activity = act;
        // The folder sits in the app's private internal storage, under whatever LOGFILE_DIRNAME
        // holds when init runs.
        this.floderPath = activity.getFilesDir().getAbsolutePath() + File.separator + LOGFILE_DIRNAME;
        LogUtils.log("TEST 冒险岛游戏日志文件目录：" + floderPath);
        // The file name comes from the time of init, so each init starts a new file instead of
        // appending to an earlier one.
        thread = new GameFileLogThread(floderPath,getLogfileName());
        thread.start();
    }
    // 写日志
    public void log(String msg){
        try {
            msg = getCurTimeDesc() + ": " +msg;

            LogUtils.log("Test msg = " + msg);
            if(thread != null)
                thread.sendLog(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private String getCurTimeDesc(){
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        // Fields are not zero-padded, so 9:05:03 comes out as 9:5:3.
        return  year+"/"+month+"/"+ day+" " +hour+":"+min+":"+sec;
    }
    private String getLogfileName(){
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        return  year+"_"+month+"_"+ day+"_" +hour+"_"+min+"_"+sec;
    }
}
