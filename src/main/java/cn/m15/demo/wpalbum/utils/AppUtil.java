/*
 * Opens an app's store page, first in the Play store app through a market URI and, if no activity
 * can take it, in a browser through the web URL, and finally shows a long toast if neither opens.
 * Both URLs carry the same referrer suffix, and a null context or an empty package name does
 * nothing.
 */
package cn.m15.demo.wpalbum.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivid.launcher.theme.changes.flower.R;

public class AppUtil {

    /**
     * Starts with "&" because it is appended straight after the id query value.
     */
    private static final String GP_REFERRER = "&referrer=utm_source%3Dcom.vivid.launcher_theme%26utm_medium%3DHyperlink%26utm_campaign%3Dcom.vivid.launcher_theme";

    public static void gotoDownloadApk(Context ctx, String packageName) {
        if (ctx != null && !TextUtils.isEmpty(packageName)) {
            Uri uri = Uri.parse("market://details?id=" + packageName+GP_REFERRER);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
            // Pinning the store package makes its absence raise ActivityNotFoundException instead
            // of opening another app.
            marketIntent.setPackage("com.android.vending");
            // Only an Activity may start an activity without NEW_TASK; other contexts would throw.
            if (ctx instanceof Activity) {
                marketIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            } else {
                marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                ctx.startActivity(marketIntent);
            } catch (ActivityNotFoundException e) {
                // 没有Google Play商店情况
                gotoGooglePlayBrowser(ctx, packageName);
            }
        }
    }

    private static void gotoGooglePlayBrowser(Context context, String packageName) {
        if (context != null && !TextUtils.isEmpty(packageName)) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="
                    + packageName+GP_REFERRER);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is always set, since either kind of context may reach here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // 没有web浏览器
                Toast.makeText(context, context.getString(R.string.wpa_no_google_play_or_browser),
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
