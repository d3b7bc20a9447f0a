package cn.com.zalrifen.utils;

import android.annotation.SuppressLint;
import android.os.Build;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * <p>Description:线程池 <p> 
 */
public class UtilsTheadPool {

    /**
     * Defaults for every pool built by runThead; setThreadPoolParameter changes them only for
     * pools built after it.
     */
    private static int corePoolSize = 3;

    private static int maximumPoolSize = 20;

    private static long keepAliveTime = 1;

    private static ThreadPoolExecutor pool = null;

    /**
     * 在任务队列添加一个任务，如果线程池中有空闲的线程，则执行下一个任务
     * @param runnable
     */
    @SuppressLint("NewApi")
    public static void runThead(Runnable runnable) {
        // A new executor is built on every call from the current field values. Its threads,
        // core ones too, end once idle for keepAliveTime, so no executor outlives its task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            BlockingQueue<Runnable> bq = new LinkedBlockingDeque<Runnable>();
            // The queue is unbounded, so once corePoolSize threads are busy new tasks wait in it.
            // Threads up to maximumPoolSize start only when a queue refuses a task.
            pool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, bq);
            pool.allowCoreThreadTimeOut(true);
        }
        if (pool != null) {
            pool.execute(runnable);
        } else {
            // Below Gingerbread each task gets its own plain thread.
            Thread thread = new Thread(runnable);
            thread.start();
        }
    }

    /**
     * 线程池参数设置
     * @param pCorePoolSize 此为池中保留的线程数
     * @param pMaximumPoolSize 池中允许的最大线程数
     * @param pKeepAliveTime 为超出corePoolSize的线程的保持活动时间
     */
    public static void setThreadPoolParameter(int pCorePoolSize, int pMaximumPoolSize, long pKeepAliveTime) {
        // Values are not checked here. ThreadPoolExecutor throws IllegalArgumentException on the
        // next runThead if they are negative, maximum is below core or keep-alive is zero.
        corePoolSize = pCorePoolSize;
        maximumPoolSize = pMaximumPoolSize;
        keepAliveTime = pKeepAliveTime;
    }

}
