/*
 * Launches Android share intents for an image, a video or plain text, either aimed at one social
 * app chosen by a clicked view id or sent through the unfiltered system chooser. shareClick maps
 * the id to a target package, records analytics events and hands off to shareIntent. shareIntent
 * builds an ACTION_SEND intent with a FileProvider content URI and optional text. It then either
 * searches the resolving activities for that package or opens the chooser directly. checkShare is
 * a separate pre-check that only tests whether the target app is installed, and safeStartActivity
 * is the point through which every share is started.
 */
package com.ixtafen.color.crystal.tinting.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.base.MainApplication;
import com.ixtafen.color.crystal.tinting.game.utils.StatisticalUtils;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.util.List;

public class ShareUtil {
    /**
     * Returns true for any id other than the three social share buttons, so callers go ahead
     * unchecked; otherwise returns whether the mapped package is installed.
     */
    public static boolean checkShare(int id, Context context) {
        boolean in = true;
        String packageName = null;
        int toastResId = 0;

        if (id == R.id.iv_share_face) {//facebook
            packageName = "com.facebook.katana";
            toastResId = R.string.toast_share_facebook_not_install;
        } else if (id == R.id.iv_share_twi) {//twitter
            packageName = "com.twitter.android";
            toastResId = R.string.toast_share_twi_not_install;
        } else if (id == R.id.iv_share_ins) {//instagram
            packageName = "com.instagram.android";
            toastResId = R.string.toast_share_instagram_not_install;
        }

        if (packageName==null)return true;

        // getApplicationInfo throws NameNotFoundException for a package that is not installed, so
        // the catch branch is the real not-installed path, and it shows the toast chosen together
        // with the package.
        try {
            in = context.getPackageManager().getApplicationInfo(packageName, 0)!=null;
        } catch (PackageManager.NameNotFoundException e) {
            in = false;
            Toast.makeText(context, context.getResources().getString(toastResId), Toast.LENGTH_SHORT).show();
        }
        return in;
    }

    /**
     * Passes null text, so the share carries only the file, or for an empty path a text/plain
     * intent with no extras.
     */
    public static boolean shareClick(int id, Context context, String path) {
        return shareClick(id, context, path, null);
    }

    public static boolean shareIntent(String packageName, int toastResId, Context context, String path) {
        return shareIntent(packageName, toastResId, context, path, null);
    }

    /**
     * Returns shareIntent's result, or false for an unknown id; path must be non-null because it
     * is searched for "mp4" before any branch runs.
     */
    public static boolean shareClick(int id, Context context, String path, String text) {
        boolean in = true;
        String sourceTag = null;

        // Every click logs one event chosen by whether the path looks like a video, before any
        // per-app events below.
        StatisticalUtils.adjustEvent(path.contains("mp4")?"sk21g2":"rmtdge");

        if (id == R.id.iv_share_face) {//facebook
            sourceTag = "Facebook";
            StatisticalUtils.uMengEvent(context, "Share_Facebook");
            StatisticalUtils.adjustEvent("svs0hr");
            in = ShareUtil.shareIntent("com.facebook.katana", R.string.toast_share_facebook_not_install, context, path, text);
        } else if (id == R.id.iv_share_twi){//twitter
            sourceTag = "Twitter";
            in = ShareUtil.shareIntent("com.twitter.android", R.string.toast_share_twi_not_install, context, path, text);
        } else if (id == R.id.iv_share_ins) {//instagram
            sourceTag = "Instagram";
            StatisticalUtils.uMengEvent(context, "Share_Instagram");
            StatisticalUtils.adjustEvent("2bpyys");
            in = ShareUtil.shareIntent("com.instagram.android", R.string.toast_share_instagram_not_install, context, path, text);
        } else if (id == R.id.iv_share_more) {//more
            // A null package makes shareIntent skip the package search and open the chooser with
            // every matching app.
            sourceTag = "Order";
            in = ShareUtil.shareIntent(null, 0, context, path, text);
        } else {
            in = false;
        }

        // The share-count event fires for each recognized id, the more button included, labelled
        // video or image from the path plus the source tag; unknown ids set no tag and log nothing
        // here.
        if(!TextUtils.isEmpty(sourceTag)){
            StatisticalUtils.uMengEvent(context, MainApplication.CONTEXT.getResources().getString(R.string.umeng_SHARE_COUNT), "type", path.contains("mp4")?"视频":"图片", "tag", sourceTag);
        }
        return in;
    }

    /**
     * 返回 true，表示分享成功
     * false，表示没安装应用或者出异常了
     */
    public static boolean shareIntent(String packageName, int toastResId, Context context, String path, String text) {
        try {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            if (TextUtils.isEmpty(path)) {
                intent.setType("text/plain");
            } else if (TextUtils.isEmpty(text)){
                if (path.contains(".jpg") || path.contains(".png")) {
                    intent.setType("image/*");
                } else if (path.contains(".mp4")) {
                    intent.setType("video/mp4");
                }
            } else {
                intent.setType(path.contains(".mp4") ? "video/mp4" : "image/*");
            }
            // getUriForFile throws IllegalArgumentException for a file outside the provider's
            // configured paths, and the outer catch turns that into false.
            if (!TextUtils.isEmpty(path)) {
                // 内容提供者要被Manifest注册
                Uri uri = FileProvider.getUriForFile(context, "com.poly.art.coloring.color.by.number.provider", new File(path));
                //给目标应用一个临时授权
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
            if (!TextUtils.isEmpty(text)) {
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }

            // The share starts only if a resolving activity's lowercased package or class name
            // contains the given package string; the first match pins the intent to its package,
            // and no match returns false.
            if (packageName!=null) {
                List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(intent, 0);
                if (!resInfos.isEmpty()) {
                    for (ResolveInfo resolveInfo : resInfos){
                        if(resolveInfo.activityInfo.packageName.toLowerCase().contains(packageName) || resolveInfo.activityInfo.name.toLowerCase().contains(packageName)){
                            intent.setPackage(resolveInfo.activityInfo.packageName);
                            safeStartActivity(context, Intent.createChooser(intent, context.getString(R.string.share_tip)));
                            return true;
                        }
                    }
                }
                return false;
            } else {
                // True here means the chooser was started, not that the user finished sharing.
                safeStartActivity(context, Intent.createChooser(intent, context.getString(R.string.share_tip)));
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Logs a fixed marker line before the null check, so the line appears even when nothing is
     * started.
     */
    public static void safeStartActivity(Context ctx,Intent intent){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");

        if (intent==null){
            return;
        }
        ctx.startActivity(intent);
    }
}
