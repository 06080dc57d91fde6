/*
 * Samples this process's CPU share and memory use about twice a second and logs each pair through
 * GameFileLogger. CPU share is the change in Linux tick counters from /proc since the previous
 * sample. Memory comes from ActivityManager's per-process summary. The stat files and the
 * ActivityManager are opened once and reused.
 */
package com.dorverio.sdk.wrapper.runtime.gameWatcher;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.dorverio.sdk.wrapper.runtime.gameFileLogger.GameFileLogger;

import java.io.RandomAccessFile;

public class GameDeviceWatcherThread extends Thread {

    private Activity activity;
    /**
     * Null until the first successful sampleCPU; afterwards they hold the previous totals that the
     * next delta is taken from.
     */
    private Long lastCpuTime;
    private Long lastAppCpuTime;
    private RandomAccessFile procStatFile;
    private RandomAccessFile appStatFile;
    private long freq;
    private ActivityManager activityManager;

    public GameDeviceWatcherThread(Activity activity){
        super("GameDeviceWatcher");
        this.activity = activity;
    }

    @Override
    public void run() {
        super.run();
        // The loop never ends by itself. A failed sample is only printed and the loop goes on,
        // while an interrupt during sleep is rethrown as a RuntimeException that escapes run().
        while(true){
            try {
                double cpu = sampleCPU();
                double mem = sampleMemory();
                GameFileLogger.getInstance().log("CPU: %" + cpu  + "; 内存:" + mem + "MB");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }

    }

    /**
     * CPU share of this process since the previous call, as a percentage of all CPU time. The
     * first call only records the baseline and returns 0. Stat files that cannot be read give NaN,
     * not a share.
     */
    private double sampleCPU() {
        double cpu = 0;
        try {
            if(procStatFile == null || appStatFile == null){
                procStatFile = new RandomAccessFile("/proc/stat", "r");
                appStatFile = new RandomAccessFile("/proc/" + android.os.Process.myPid() + "/stat", "r");
            } else {
                // Seeking back to the start rereads current values through the same open files,
                // since /proc files produce fresh contents on each read.
                procStatFile.seek(0L);
                appStatFile.seek(0L);
            }
            String procStatString = procStatFile.readLine();
            String appStatString = appStatFile.readLine();
            // The first /proc/stat line starts with "cpu" and two spaces, so splitting on one
            // space leaves an empty token at index 1. That puts user, nice, system, idle, iowait,
            // irq and softirq at indexes 2 to 8.
            String[] procStats = procStatString.split(" ");
            String[] appStats = appStatString.split(" ");

            long cpuTime = Long.parseLong(procStats[2]) + Long.parseLong(procStats[3])
                    + Long.parseLong(procStats[4]) + Long.parseLong(procStats[5])
                    + Long.parseLong(procStats[6]) + Long.parseLong(procStats[7])
                    + Long.parseLong(procStats[8]);
            // Indexes 13 and 14 are the 14th and 15th fields of /proc/<pid>/stat, this process's
            // user and system time in ticks.
            long appTime = Long.parseLong(appStats[13]) + Long.parseLong(appStats[14]);


            if((lastCpuTime == null && lastAppCpuTime == null)){
                lastCpuTime = cpuTime;
                lastAppCpuTime = appTime;
                return 0;
            }
            // Example: if the process gained 30 ticks while all CPUs gained 600, the result is 100
            // * 30 / 600 = 5.0. If neither count moved, 0 / 0.0 gives NaN.
            cpu = (100 * ((appTime - lastAppCpuTime) / (double) (cpuTime - lastCpuTime)));
            lastCpuTime = cpuTime;
            lastAppCpuTime = appTime;
        } catch (Exception e) {
            e.printStackTrace();
            cpu = Double.NaN;
        }
        return cpu;
    }

    private double sampleMemory(){
        try {
            if(activityManager == null)
                activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            int[] pids = new int[]{ android.os.Process.myPid() };
            // getMemoryStat values are kilobyte strings. A key the platform does not report gives
            // null, which convertToInt turns into 0.
            Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(pids);
            if(memoryInfoArray.length > 0){
                String java = memoryInfoArray[0].getMemoryStat("summary.java-heap");
                String natvive = memoryInfoArray[0].getMemoryStat("summary.native-heap");
                String graphics = memoryInfoArray[0].getMemoryStat("summary.graphics");
                String stack = memoryInfoArray[0].getMemoryStat("summary.stack");
                String code = memoryInfoArray[0].getMemoryStat("summary.code");
                String system = memoryInfoArray[0].getMemoryStat("summary.system");

                int  sJava = convertToInt(java,0);
                int  sNatvive = convertToInt(natvive,0);
                int  sGraphics = convertToInt(graphics,0);
                int  sStack = convertToInt(stack,0);
                int  sCode = convertToInt(code,0);
                int  sSystem = convertToInt(system,0);

                int allMem = sJava + sNatvive + sGraphics + sStack + sCode + sSystem;

                if(allMem >= 0){
                    // Converts kilobytes to megabytes, e.g. 204800 KB gives 200.0.
                    return allMem / 1024d;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0d;
    }

    public static final int convertToInt(Object pObj, int pDefault) {
        if (pObj != null && !"".equals(pObj.toString().trim())) {
            try {
                return Integer.valueOf(pObj.toString());
            } catch (Exception e) {
                // NO OP
            }

            try {
                return Integer.valueOf(String.valueOf(pObj));
            } catch (Exception e) {
                // NO OP
            }

            try {
                // Double.valueOf ignores surrounding whitespace and accepts a fraction, so " 12.9
                // " becomes 12 once the integer attempts have failed.
                return Double.valueOf(pObj.toString()).intValue();
            } catch (Exception e) {
                // NO OP
            }
        }
        return pDefault;
    }
}
