/*
 * Hands work to other apps through implicit intents, each started with FLAG_ACTIVITY_NEW_TASK so a
 * non-Activity context can start it too. When no app answers, ActivityNotFoundException is caught
 * and written through LogUtils, which logs only while debugging is on, so callers never see the
 * failure.
 */
package com.zaldelia.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

public class PackageUtils {

    /**
     * Opens the app's page in the Play Store, or in a browser when no store app is installed.
     */
    public static void rateGoogleStore(Context context, String pkg) {
        // The market scheme is answered by an installed store app; pkg is appended to the URI as
        // given.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Same package id on the store's web page, for a browser to open.
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(web);
            } catch (ActivityNotFoundException ignored) {
                LogUtils.err("PackageUtils", "no app opens", pkg);
            }
        }
    }

    /**
     * Opens a mail app addressed to email, with the app name as subject and body as text.
     */
    public static void feedback(Context context, String email, String body) {
        // ACTION_SENDTO with a mailto URI is answered by apps that handle mail addresses;
        // EXTRA_EMAIL repeats the address for apps that read it from the extra.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, getAppName(context));
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.err("PackageUtils", "no mail app", email);
        }
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // loadLabel gives the manifest label as a CharSequence; String.valueOf makes it a String
        // for the subject extra.
        return String.valueOf(info.loadLabel(context.getPackageManager()));
    }
}
