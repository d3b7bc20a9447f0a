package cn.com.zalrifen.decoration;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.ImageView;

import cn.com.zalrifen.decoration.domain.MsgOfChatRoom;
import cn.com.zalrifen.decoration.domain.User;
import cn.com.zalrifen.decoration.tools.UtilsAboutSystem;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.vedio.TerminalInfo;
import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide state shared through static fields. Most are filled in onCreate and stay null or at
 * their defaults until it runs.
 */
public class MyApplication extends Application {
    public static ImageView chatItemView = null;
    public static Context myApp = null;
    /**
     * This one switch sets JPush debug mode, ELog output, and whether MyExceptionHandler shows the
     * crash text in a Toast.
     */
    public static boolean deBug = true;

    public static ThreadPoolExecutor pool = null; // 全局池。

    /**
     * Options for head images. RGB_565 takes 2 bytes per pixel and ImageScaleType.NONE skips
     * downsampling, so a 480x800 image decodes to 480*800*2 = 768,000 bytes.
     */
    public static DisplayImageOptions options_head; // 图像处理

    /**
     * Built in onCreate, which initialises the ImageLoader with it. It caches into files/image_head/
     * while the post config uses files/image_small/, so the two never share disk entries.
     */
    public static ImageLoaderConfiguration createDefault_head;

    /**
     * Like options_head, but ic_empty is shown for an empty URI or a failed load.
     */
    public static DisplayImageOptions options_post; // 图像处理

    public static ImageLoaderConfiguration createDefault_post;

    /** 是否是竖屏 */
    public static boolean isPort = true;

    public static User user = User.getInstace();

    public static boolean isStore_ToLocation; // 聊天记录是否要保存到本地

    /**
     * Vector locks each single call, so adds and gets from pool threads do not interleave.
     * Iterating while another thread adds still needs a lock on the vector.
     */
    public static Vector<TerminalInfo> images = new Vector<TerminalInfo>();

    public static final byte MSG_TYPE_TEXT = 0; // 消息类型 文本

    public static final byte MSG_TYPE_PICTURE = 1; // 消息类型 图片

    public static final byte MSG_TYPE_VOICE = 2; // 消息类型 音频

    public static final byte MSG_TYPE_VEDIO = 3; // 消息类型 视频

    public static int seq = 1;

    /**
     * 聊天室聊天列表数据
     */
    public static Vector<MsgOfChatRoom> chatRecordList = new Vector<MsgOfChatRoom>();

    public static int cureentProjectID = 0;

    public static String curVsion;

    public static String mesStr;

    public static boolean isCanpre;

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first so the static context is already set when JPush and the crash handler
        // receive it.
        myApp = this;
        /*************************************** JPUSH 平台设置 **************************************************/

        JPushInterface.setDebugMode(deBug);
        JPushInterface.init(myApp);
        ELog.setDeBug(deBug);
        /*************************************** 错误处理 ********************************************/
        MyExceptionHandler catchExcep = new MyExceptionHandler(myApp);
        curVsion = UtilsAboutSystem.getVersionName(this);
        // Installed after JPush init, so an exception thrown during that init does not reach this
        // handler.
        Thread.setDefaultUncaughtExceptionHandler(catchExcep);
        /************************************* 程序池 *********************************************************/
        if (Build.VERSION.SDK_INT >= 9) {
            // With an unbounded queue, extra threads start only when the queue is full, which
            // never happens. The pool stays at its 3 core threads, and the 20 maximum and 1 s
            // keep-alive have no effect.
            BlockingQueue<Runnable> bq = new LinkedBlockingDeque<Runnable>();
            // Only created on API 9 and up. Below that, pool stays null.
            pool = new ThreadPoolExecutor(3, 20, 1, TimeUnit.SECONDS, bq);
        }
        /************************************* 图像处理 *********************************************************/

        options_head = new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .showImageForEmptyUri(R.drawable.default_head_big)
                .showImageOnFail(R.drawable.default_head_big)
                .displayer(new SimpleBitmapDisplayer())
                .resetViewBeforeLoading().imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // 创建配置ImageLoader

        createDefault_head = new ImageLoaderConfiguration.Builder(this)
        // The maximum width and height of images should be cached
                // in memory
                .memoryCacheExtraOptions(480, 800)
                // The maximum number of simultaneous download threads.
                .threadPoolSize(3)
                // The thread priority of display task.
                // priority between MIN_PRIORITY and MAX_PRIORITY.
                .threadPriority(3)
                // Sets whether memory cache will contain resized image or not.
                .denyCacheImageMultipleSizesInMemory()
                // Sets a memory cache enclosed in a new
                // MemoryCacheAware object.
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                // 最大缓存
                .memoryCacheSize(2 * 1024 * 1024)
                // Sets the disc cache size.
                .discCacheSize(50 * 1024 * 1024)
                // Dispose of the image thread priority order.
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                // Specifies the directory to cache paper.
                .discCache(
                        new UnlimitedDiscCache(new File(getFilesDir()
                                .getAbsolutePath() + "/image_head/"))

                )
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(
                        new BaseImageDownloader(this, 5 * 1000, 30 * 1000))// connectTimeout
                                                                           // (5
                                                                           // s),
                                                                           // readTimeout
                                                                           // (30
                                                                           // s)
                .build();
        ImageLoader.getInstance().init(createDefault_head);
        // 创建配置ImageLoader

        options_post = new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_empty)
                .displayer(new SimpleBitmapDisplayer())
                .resetViewBeforeLoading().imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // Same settings as the head config except the disk folder. The 2 * 1024 * 1024 = 2,097,152
        // byte memory cache holds about two full 480x800 RGB_565 bitmaps. LIFO loads the most
        // recently requested image first.
        createDefault_post = new ImageLoaderConfiguration.Builder(this)
        // The maximum width and height of images should be cached
                // in memory
                .memoryCacheExtraOptions(480, 800)
                // The maximum number of simultaneous download threads.
                .threadPoolSize(3)
                // The thread priority of display task.
                // priority between MIN_PRIORITY and MAX_PRIORITY.
                .threadPriority(3)
                // Sets whether memory cache will contain resized image or not.
                .denyCacheImageMultipleSizesInMemory()
                // Sets a memory cache enclosed in a new
                // MemoryCacheAware object.
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                // 最大缓存
                .memoryCacheSize(2 * 1024 * 1024)
                // Sets the disc cache size.
                .discCacheSize(50 * 1024 * 1024)
                // Dispose of the image thread priority order.
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                // Specifies the directory to cache paper.
                .discCache(
                        new UnlimitedDiscCache(new File(getFilesDir()
                                .getAbsolutePath() + "/image_small/"))

                )
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(
                        new BaseImageDownloader(this, 5 * 1000, 30 * 1000))// connectTimeout
                                                                           // (5
                                                                           // s),
                                                                           // readTimeout
                                                                           // (30
                                                                           // s)
                .build();

    }
}
