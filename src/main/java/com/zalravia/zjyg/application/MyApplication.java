/*
 * Sets up the image loader singleton and the map SDK when the process starts, and holds state
 * shared across screens. It builds one set of image display options on first use and keeps it. It
 * rebuilds the logged-in user's profile from stored preferences on first request and keeps it.
 * Static helpers locate and empty a "temp" cache folder, which the photo screens use for camera
 * files. After setLoginUserData(null), the next getLoginUserData reloads the profile from
 * preferences.
 */
package com.zalravia.zjyg.application;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.zalravia.zjyg.R;
import com.zalravia.zjyg.models.LoginUserData;
import com.zalravia.zjyg.utils.PreferenceUtils;

import java.io.File;

public class MyApplication extends Application {

    private DisplayImageOptions options;
    private LoginUserData loginUserData;

    @Override
    public void onCreate() {
        super.onCreate();
        // LIFO processing loads the most recently requested images first.
        // denyCacheImageMultipleSizesInMemory keeps only one decoded size per image in the 10 MB
        // LRU memory cache.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).memoryCacheExtraOptions(480, 800) // 即保存的每个缓存文件的最大长宽
                .threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2) // 线程池内加载的数量
                .denyCacheImageMultipleSizesInMemory()
                .discCacheSize(50 * 1024 * 1024) // 50 Mb sd卡(本地)缓存的最大值
                .memoryCache(new LruMemoryCache(10 * 1024 * 1024))// 可以通过自己的内存缓存实现
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(getApplicationContext(), 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)超时时间
                .writeDebugLogs()
                .build();
        // Runs in onCreate so the singleton is configured before any screen calls displayImage.
        ImageLoader.getInstance().init(config);
        SDKInitializer.initialize(this);
    }

    public DisplayImageOptions getOptions() {
        // Built on the first call only. Every later call returns the same object.
        if (options == null) {
            // Loading and failure show the same drawable. RGB_565 uses 2 bytes per pixel instead
            // of the 4 of ARGB_8888.
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.photo_loading)
                    .showImageOnFail(R.drawable.photo_loading).cacheInMemory(true)
                    .cacheOnDisc(true).considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)// 设置图片以如何的编码方式显示
                    .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
                    .resetViewBeforeLoading(true);// 设置图片在下载前是否重置，复位
            options = builder.build();
        }
        return options;
    }

    /**
     * 获取缓存中的用户信息
     */
    public LoginUserData getLoginUserData() {
        // Filled only while the field is null. Missing keys fall back to "", 0 or false, and later
        // preference changes are not seen until the field is reset.
        if (loginUserData == null) {
            loginUserData = new LoginUserData();
            loginUserData.setUserName(PreferenceUtils.getPrefString(this, "userAccount", ""));
            loginUserData.setUserId(PreferenceUtils.getPrefInt(this, "userid", 0));
            loginUserData.setUserLevel(PreferenceUtils.getPrefInt(this, "userlevel", 0));
            loginUserData.setImg(PreferenceUtils.getPrefString(this, "Img", ""));
            loginUserData.setRealName(PreferenceUtils.getPrefString(this, "RealName", ""));
            loginUserData.setIdNumber(PreferenceUtils.getPrefString(this, "IdNumber", ""));
            loginUserData.setInviteUserName(PreferenceUtils.getPrefString(this, "InviteUserName", ""));
            loginUserData.setAddress(PreferenceUtils.getPrefString(this, "Address", ""));
            loginUserData.setProvinceId(PreferenceUtils.getPrefInt(this, "ProvinceId", 0));
            loginUserData.setCityId(PreferenceUtils.getPrefInt(this, "CityId", 0));
            loginUserData.setCountyId(PreferenceUtils.getPrefInt(this, "CountyId", 0));
            loginUserData.setPhone(PreferenceUtils.getPrefString(this, "Phone", ""));
            loginUserData.setBankId(PreferenceUtils.getPrefInt(this, "BankId", 0));
            loginUserData.setBankAddr(PreferenceUtils.getPrefString(this, "BankAddr", ""));
            loginUserData.setBankAccount(PreferenceUtils.getPrefString(this, "BankAccount", ""));
            loginUserData.setLastLoginDate(PreferenceUtils.getPrefString(this, "LastLoginDate", ""));
            loginUserData.setIsFrozen(PreferenceUtils.getPrefBoolean(this, "IsFrozen", false));
            loginUserData.setArea(PreferenceUtils.getPrefString(this, "Area", ""));
        }
        return loginUserData;
    }

    /**
     * Replaces the cached profile. Passing null makes the next read reload from preferences.
     */
    public void setLoginUserData(LoginUserData loginUserData) {
        this.loginUserData = loginUserData;
    }

    /**
     * 获取临时文件存储路径
     */
    public static String getDiskCacheDir(Context context, String uniqueName) {
        String cachePath;
        // Uses the external cache when storage is mounted or not removable and getExternalCacheDir
        // returns a folder; otherwise it uses the internal cache. For example, with uniqueName
        // "temp" it returns "<cache path>/temp".
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            if (context.getExternalCacheDir() != null) {
                cachePath = context.getExternalCacheDir().getPath();
            } else {
                cachePath = context.getCacheDir().getPath();
            }
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath + File.separator + uniqueName;
    }

    // 清空sd卡中的图片
    public static void claer(Context context) {
        // If the folder is missing, it is created. Otherwise its direct entries are deleted on a
        // new thread, so the method returns before deletion ends. File.delete leaves any non-empty
        // subfolder in place.
        final File file = new File(
                MyApplication.getDiskCacheDir(context, "temp"));
        if (!file.exists()) {
            file.mkdirs();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File[] files = file.listFiles();
                    if (files != null && files.length != 0) {
                        for (File f : files) {
                            f.delete();
                        }
                    }
                }
            }).start();
        }
    }
}
