/*
 * Downloads an APK from the start intent's "apkUrl" extra to a fixed file on external storage,
 * shows progress in a custom notification that cannot be cleared, and opens the package installer
 * once the file is complete. onStartCommand prepares the folder, the notification and the handler,
 * then downApk streams the file on a new thread. That thread posts DOWN_UPDATE, DOWN_OVER or
 * DOWN_FAIL to MyHandler instead of touching the views itself. The static isLoading flag turns
 * away a second start while one download runs and is cleared on completion, failure and onDestroy;
 * download_progress is written by the download thread and read by the handler.
 */
package com.zalravia.zjyg.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.zalravia.zjyg.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateService extends Service {
    //保存在SD下的目录名
    private static final String savePath = Environment.getExternalStorageDirectory()+"/ZjygApp/";
    //保存在SD下的文件名称（包含文件目录）
    private static final String saveFileName = UpdateService.savePath + "Zjyg.apk";
    //保存在SD下的文件名称（包含文件目录）
    private static final String apkName = UpdateService.savePath + "Zjyg.apk";

    //是否正在加载
    public static boolean isLoading = false;
    //下载更新中
    private static final int DOWN_UPDATE = 1;
    //下载完成
    private static final int DOWN_OVER = 2;
    //下载更新失败
    private static final int DOWN_FAIL = 3;

    /**
     * Built once per download, then re-posted under notificationId whenever the progress view
     * changes.
     */
    private Notification notification;
    //位于状态栏的图标，显示下载进度
    private NotificationManager notificationManager;
    /**
     * Every notify and the final cancel use this one id, so each progress post replaces the
     * previous notification instead of adding another.
     */
    private int notificationId = 222;
    //自定义Notification的RemoteViews
    private RemoteViews views;

    /* 下载安装包的网络路径 */
    private String apkUrl;

    //记录进度条数量
    private int download_progress = 0;
    //判断是否取消更新
    private boolean interceptFlag = false;
    //上下文
    private Context mContext;

    /**
     * Created in onStartCommand on the calling thread's looper; the download thread only sends
     * messages through it.
     */
    private MyHandler myHandler;

    @Override
    public IBinder onBind(Intent intent) {
        //用不到，所以设为空
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept so the notification builder has a Context; it is the service itself.
        mContext = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // the system's restart after the process was killed brings no intent, so no address
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // Only one download runs at a time: while the static flag is set, a further start request
        // returns without touching the file, the notification or the handler.
        if (isLoading) {
            return super.onStartCommand(intent, flags, startId);
        } else {
            //更改加载状态
            isLoading = true;

            // onStartCommand runs on the service's main thread, so the download thread's messages
            // are handled there, where the RemoteViews are updated and the installer activity is
            // started.
            myHandler = new MyHandler(Looper.myLooper(), UpdateService.this);
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            File appDir = new File(savePath);
            //如果目录不存在则创建
            if (!appDir.exists()) {
                // The following exists check, not the return value of mkdirs, decides whether to
                // go on.
                appDir.mkdirs();
            }
            //目录存在时才开始下载
            if (appDir.exists()) {
                File destFile = new File(apkName);
                //若apk文件存在，先删除
                if (destFile.exists()) {
                    destFile.delete();
                }
            } else {
                // When the folder still does not exist, no notification is shown and no download
                // starts.
                return super.onStartCommand(intent, flags, startId);
            }

            apkUrl = intent.getStringExtra("apkUrl");

            NotificationCompat.Builder mBuilder = new android.support.v7.app.NotificationCompat.Builder(mContext)
                    .setTicker("示例商城更新")
                    .setSmallIcon(android.R.drawable.stat_sys_download);

            // 自定义Notification的RemoteViews
            views = new RemoteViews(getPackageName(), R.layout.update_tip);
            // setContent makes the custom layout the notification body; the handler later
            // refreshes these same views and reassigns contentView.
            notification = mBuilder.setContent(views).build();

            //设置通知的提示声音，这里设置为默认的提示音
            notification.defaults = Notification.DEFAULT_SOUND;
            // 通知不可被清除
            notification.flags = Notification.FLAG_NO_CLEAR;
            notificationManager.notify(notificationId, notification);

            // The initial DOWN_UPDATE makes the handler draw 0% and an empty bar. The handler
            // reads download_progress, not the 0 carried in obj.
            Message m = myHandler.obtainMessage(DOWN_UPDATE, 0);
            myHandler.sendMessage(m);

            // Returns at once; the service stays started while the thread works, until the handler
            // calls stopSelf.
            downApk();

            // The default result lets the system restart the service after its process is killed,
            // which is the null-intent case handled at the top.
            return super.onStartCommand(intent, flags, startId);
        }
    }

    /**
     * 下载APK文件
     */
    private void downApk() {
        new Thread() {
            @Override
            public void run() {
                try {
                    URL url = new URL(apkUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    //连接
                    conn.connect();
                    //得到文件大小
                    int length = conn.getContentLength();
                    //获取输入流
                    InputStream is = conn.getInputStream();
                    File ApkFile = new File(saveFileName);
                    //输出流
                    FileOutputStream fos = new FileOutputStream(ApkFile);
                    //已读出流大小
                    int count = 0;
                    // Each read fills at most 1024 bytes.
                    byte[] buf = new byte[1024];
                    while (true) {
                        //循环读取
                        int numRead = is.read(buf);
                        count += numRead;
                        //计算进度条的比例
                        int progress = (int) (((float) count / length) * 100);
                        //每下载5%更新一次界面
                        if (progress - download_progress >= 5) {
                            download_progress = progress;
                            Message m = myHandler.obtainMessage(DOWN_UPDATE, download_progress);
                            myHandler.sendMessage(m);
                        }

                        // read returns -1 at the end of the stream; this check comes before the
                        // write, so that value is never written.
                        if (numRead <= 0) {
                            //下载完成通知安装
                            ApkFile.renameTo(new File(apkName));
                            // The File travels in obj so the handler can pass it to installApk.
                            Message m = myHandler.obtainMessage(DOWN_OVER, new File(apkName));
                            myHandler.sendMessage(m);
                            break;
                        }
                        //写入
                        fos.write(buf, 0, numRead);

                        if (interceptFlag) {
                            break;
                        }
                    }
                    fos.close();
                    is.close();
                } catch (MalformedURLException e) {
                    // Either failure posts DOWN_FAIL; the handler ignores the text and only clears
                    // isLoading, removes the notification and stops the service.
                    Message m = myHandler.obtainMessage(DOWN_FAIL, "下载更新文件失败");
                    myHandler.sendMessage(m);
                } catch (IOException e) {
                    Message m = myHandler.obtainMessage(DOWN_FAIL, "下载更新文件失败");
                    myHandler.sendMessage(m);
                }
            }
        }.start();
    }

    //安装apk
    private void installApk(File file, Context context) {
        // ACTION_VIEW on a file URI with the APK MIME type opens the system package installer.
        Intent i = new Intent(Intent.ACTION_VIEW);
        // Required because the context is a Service and not an Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(i);
    }

    @Override
    public void onDestroy() {//下载未完成时删除不完整的文件
        super.onDestroy();
        // Only a partly done download is removed: DOWN_OVER resets download_progress to 0 before
        // stopSelf, so a finished APK survives, while a download stopped at 45% is deleted.
        if (download_progress > 0 && download_progress < 100) {
            File file = new File(saveFileName);
            if (file.exists()) {
                file.delete();
            }
        }
        // Clears the static guard so a later start can download again, even if the service was
        // destroyed mid-download.
        isLoading = false;
    }

    /**
     * Runs every notification and install step on the looper it is given, never on the download
     * thread, using the outer views, notification, manager and download_progress.
     */
    class MyHandler extends Handler {

        private Context context;

        public MyHandler(Looper loop, Context context) {
            super(loop);
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {

                switch (msg.what) {
                    case DOWN_UPDATE:
                        // Shows the latest value written to the shared field, which may be newer
                        // than the progress that triggered this message.
                        views.setTextViewText(R.id.tvProcess, "已下载" + download_progress + "%");
                        views.setProgressBar(R.id.pbDownload, 100, download_progress, false);
                        // Reassigning contentView and notifying again under the same id makes the
                        // system redraw the bar.
                        notification.contentView = views;
                        notificationManager.notify(notificationId, notification);
                        break;

                    case DOWN_OVER:
                        //重置加载状态
                        isLoading = false;

                        // Reset before stopSelf so that onDestroy sees 0 and keeps the downloaded
                        // file.
                        download_progress = 0;
                        // Because of FLAG_NO_CLEAR, only this cancel removes the notification.
                        notificationManager.cancel(notificationId);
                        installApk((File) msg.obj, context);
                        stopSelf();
                        break;

                    case DOWN_FAIL:
                        // download_progress is left as it was, so onDestroy deletes the file when
                        // the last posted progress was between 1 and 99.
                        isLoading = false;
                        notificationManager.cancel(notificationId);
                        stopSelf();
                        break;
                }
            }
        }
    }
}
