/*
 * Records uncaught exceptions to a log file and then ends the process. init remembers the previous
 * default handler and installs this singleton in its place. When a thread dies, uncaughtException
 * calls handleException, which fills deviceInfo from package data and Build fields through
 * collectDeviceInfo. It then writes those pairs plus the stack traces to a new file through
 * saveCrashInfo. The device map lives on the instance, so each crash overwrites keys left by an
 * earlier call.
 */
package com.ixvevik.player.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ixvevik.player.MGLogUtil.MGLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static String TAG = "MGViewALLException";
    private static final String LOG_DIR = "/sdcard/ixvevik/log/";
    private static CrashHandler instance = null;
    /**
     * Keys are Build field names plus versionName and versionCode, and values are their string
     * forms; being a HashMap, it writes them to the file in no fixed order.
     */
    private Map<String, String> deviceInfo = new HashMap<String, String>();
    /**
     * The handler that was the default before init replaced it; it is null if none had been set.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private Context context;

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }

        return instance;
    }

    /**
     * 处理Crash
     */
    private boolean handleException(Throwable throwable) {
        // Only a null throwable returns false, and that is the one case where uncaughtException
        // may pass the crash on to the previous handler.
        if (throwable == null) {
            return false;
        }

        collectDeviceInfo(context);
        saveCrashInfo(throwable);
        return true;
    }

    private String getCrashLogDir() {
        return LOG_DIR + "/crashlog/";
    }

    /**
     * 以时间做一个文件名，同时把设备信息和异常信息记录到文件
     */
    private String saveCrashInfo(Throwable throwable) {
        StringBuffer sb = new StringBuffer();

        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // 越开始的越是异常的发生点，越底层
        throwable.printStackTrace(printWriter);
        // Each cause in the chain is printed in turn after the outer throwable, outermost first.
        Throwable cause = throwable.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        sb.append(writer.toString());

        String fileName = null;
        try {
            long timestamp = System.currentTimeMillis();
            String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
            // The name is player-crash-, then the local time formatted to the second, a dash, the
            // epoch millis and .log; the millis keep two crashes in the same second in separate
            // files.
            fileName = "player-crash-" + time + "-" + timestamp + ".log";
            String path = getCrashLogDir();
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File file = new File(path + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(sb.toString().getBytes());
            fos.close();
        } catch (Exception e) {
            // On any failure creating the directory, file or stream, the error is logged and null
            // is returned instead of a name.
            MGLog.e(TAG, "an error occured while writing file...", e);
            fileName = null;
        }
        return fileName;
    }

    public void init(Context context) {
        this.context = context;
        // This is captured before being replaced, so the crash path can still delegate to whatever
        // handler was installed earlier.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 收集应用版本和设备信息
     */
    public void collectDeviceInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                MGLog.d(TAG, " versionName==" + versionName + " " + "versionCode==" + versionCode);
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            MGLog.e(TAG, "an error occured when collect package info", e);
        }
        // Reads every declared field of Build by reflection with a null receiver; a field whose
        // read or toString throws is logged and skipped, so one bad field does not stop the rest.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
                MGLog.d(TAG, field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                MGLog.e(TAG, "an error occured when collect crash info", e);
            }
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Delegates only when nothing was handled and an earlier handler exists. Otherwise,
        // including a null throwable with no earlier handler, it waits one second, kills its own
        // process and exits with status 1.
        if (!handleException(throwable) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        } else {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                MGLog.e(TAG, "error : ", e);
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }
}
