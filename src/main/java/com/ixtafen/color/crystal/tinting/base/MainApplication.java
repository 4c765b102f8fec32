/*
 * Prepares process-wide services before any screen runs. attachBaseContext installs MultiDex.
 * onCreate hands off to the static onCreateBody, which runs the framework onCreate, stores the
 * application in CONTEXT and sizes the downloader from CPU count and memory state. It then
 * initialises storage, screen, device, logging and ad helpers and makes sure the db_play_data
 * directory exists. getProcessName feeds webViewSetPath, which gives WebView a per-process data
 * directory on Android 9 and later.
 */
package com.ixtafen.color.crystal.tinting.base;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.ixtafen.color.crystal.tinting.config.AdConfig;
import com.ixtafen.color.crystal.tinting.config.Config;
import com.ixtafen.color.crystal.tinting.nativead.NativeAdPresenter;
import com.ixtafen.color.crystal.tinting.utils.AdUtils;
import com.ixtafen.color.crystal.tinting.utils.Utils;
import com.zaldelia.download.handler.Downloader;
import com.zaldelia.utils.DeviceUtil;
import com.zaldelia.utils.LogUtils;
import com.zaldelia.utils.ScreenUtils;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import io.paperdb.Paper;

import java.io.File;
import java.util.List;

public class MainApplication extends Application {
    @SuppressLint("StaticFieldLeak")
    public static Context CONTEXT;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This must follow super.attachBaseContext, because MultiDex needs the base context, and
        // it must come before any class from a secondary dex file is loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/ixtafen/color/crystal/tinting/base/MainApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        onCreateBody(this);
    }

    public static void onCreateBody(MainApplication app) {
        // A static method cannot call super.onCreate, so the private instance helper
        // super$onCreate does it, first, so framework setup comes before everything below.
        app.super$onCreate();

        CONTEXT = app;

        // Pool size is min(max(4, cores), 6), or 3 when memory is low: 8 cores give 6 and 2 cores
        // give 4, while low memory always gives 3. The read/write buffer is 2048 bytes when memory
        // is low, otherwise 8192.
        int threadPool = Runtime.getRuntime().availableProcessors();
        threadPool = Math.max(4, threadPool);
        Downloader.setMaxPoolCount(Math.min(threadPool, Utils.INSTANCE.isSystemInLowMemory(app) ? 3 : 6));
        Downloader.setRWByteSize(Utils.INSTANCE.isSystemInLowMemory(app) ? 2 * 1024 : 2 * 4 * 1024);
        Paper.init(app);
        ScreenUtils.init(app);
        DeviceUtil.init(app);
        AdConfig.Companion.setApplication(app);

        LogUtils.isDebug(Config.APP_DEBUG || Config.APP_BETA);

        app.createPaperDir();
        AdUtils.INSTANCE.initAdListener();
        NativeAdPresenter.Companion.init();
    }

    private void super$onCreate() {
        super.onCreate();
    }

    /**
     * An existing directory is left alone; a plain file with that name is deleted and a directory
     * is made instead. Failures are only logged, and exceptions are caught so startup continues.
     */
    private void createPaperDir(){
        try {
            File paperDir = new File(getFilesDir(), "db_play_data");
            boolean canWork = false;
            if (paperDir.exists() && !paperDir.isFile()) {
                canWork = true;
            }
            if (!canWork && paperDir.exists() && paperDir.isFile() && !paperDir.delete()) {
                LogUtils.err("createPaperDir", paperDir.getPath() + "  delete fail!!");
            }

            if (!canWork && !paperDir.mkdirs()) {
                LogUtils.err("createPaperDir", paperDir.getPath() + "  mkdirs fail!!");
            }
        }catch (Exception e){
        }
    }

    @Nullable
    public String getProcessName(Context context) {
        // Returns the name of the running process whose pid matches this one. It returns null for
        // a null context, no ActivityManager or process list, no match, or a RuntimeException.
        if (context == null) return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        try {
            List<ActivityManager.RunningAppProcessInfo> processInfo = null;
            if (manager != null) {
                processInfo = manager.getRunningAppProcesses();
            }
            if (processInfo == null) return null;
            // get current pid
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo aInfo : processInfo) {
                if (aInfo.pid == pid) return aInfo.processName;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void webViewSetPath(Context context) {
        // WebView.setDataDirectorySuffix exists from API 28 and must be called before the process
        // creates any WebView. A null or empty name keeps the default directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(context);
            if (!TextUtils.isEmpty(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }



}
