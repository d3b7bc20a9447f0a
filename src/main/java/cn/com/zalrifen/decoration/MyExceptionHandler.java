/*
 * Installed as the default uncaught-exception handler, it appends each crash's stack trace to
 * Loosee.txt in external storage and then ends the process. In debug mode handleException also
 * shows the exception text as a Toast from a new Looper thread, and uncaughtException sleeps
 * briefly before killing the process so the Toast can appear. getInfo swaps a few exact exception
 * strings for friendlier messages.
 */
package cn.com.zalrifen.decoration;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import cn.com.zalrifen.utils.ELog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

/**
 * 能捕获未处理的异常，记录异常信息，并在出现未处理的异常的时候退出程序。
 */
public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {
    String packageName;

    private String TAG = "MyExceptionHandler";

    /**
     * 构造函数
     *
     * @param context
     */
    public MyExceptionHandler(Context context) {
        // Kept for the Toast thread, which needs a Context after the crash.
        mContext = context;

        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            // If the lookup fails, packageName stays null and the log header prints "[null]".
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            packageName = pi.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    private Context mContext;

    /**
     * 当发生未处理的异常时，该函数被系统调用
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {


        Thread.dumpStack();
        /* 在控制台打印异常信息 */

        ex.printStackTrace();
        /*** 提示用户, 异常强制退出 */
        Log.e(TAG, "未能捕捉到的错误：" + ex.toString() + "..............." + thread.getId());
        // The file is opened in append mode, so each crash adds a block starting with blank lines,
        // then time and package. A write failure is only printed, and the exit steps still run.
        File f = new File(Environment.getExternalStorageDirectory(), "Loosee.txt");
        try {
            if (!f.exists()) f.createNewFile();
            PrintStream print = new PrintStream(new FileOutputStream(f, true));
            print.print("\r\n\r\n");
            print.print(new Date().toLocaleString() + "\n" + "[" + packageName + "]" + "\n");
            /* 写入异常堆栈 */
            ex.printStackTrace(print);
            print.flush();
            print.close();
        } catch (IOException e) {

            e.printStackTrace();
        }
        if (!handleException(ex))
        {
            /* 使用程序默认处理 */
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
                    thread, ex);
        } else {
            // sleep 片刻，等待提示。
            try {
                // The Toast runs on the separate thread started in handleException, so killing the
                // process at once could drop it before display.
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                ELog.e(TAG, "Error : " + e);
            }

            /*** 退出程序 */
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(-100);
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 自定义错误处理,调试模式下用 Toast 提示异常信息.
     *
     * @param ex
     * @return 始终返回 true.
     */
    private boolean handleException(final Throwable ex) {
        // Without debug mode no Toast is shown, but true is still returned, so the exit path is
        // the same.
        if (ex == null || false == MyApplication.deBug) {
            return true;
        }
        // 使用Toast来显示异常信息
        new Thread() {
            @Override
            public void run() {
                // Toast needs a thread with a Looper; loop() keeps this thread alive until the
                // process is killed.
                Looper.prepare();
                Toast.makeText(mContext, getInfo(ex), Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();
        return true;
    }

    /**
     * 返回字符串
     *
     * @param ex
     * @return
     */
    private String getInfo(Throwable ex) {
        // Each check compares the whole toString output exactly, so a different message or class
        // name falls through to the raw text.
        if (ex.toString().equals("java.lang.NoSuchMethodError: com.common.view.GLLivePreview.setX")) {
            return "该手机版本太低 ,不支持本软件 ,您还可以通过我们的网站进行访问, 感謝您的使用!";
        }
        if (ex.toString().equals("java.lang.StringIndexOutOfBoundsException: length=0; regionStart=0; regionLength=-1")) {
            return "登录失败，请检查网络！";
        }
        if (ex.toString().equals("java.lang.StackOverflowError")) {
            return "手机系统版本过低.";
        } else return ex.toString();
    }
}
