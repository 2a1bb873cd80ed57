/*
 * Asks the TapTap app to open this game's store page.
 */
package com.taptap.services.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for TapTap's update SDK, which no registry here serves: it asks the TapTap app to
 * show this game's store page, where an update is offered.
 */
public class TapUpdate {
    public static void updateGame(Activity activity, TapUpdateCallback callback) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        intent.setPackage("com.taptap");
        activity.startActivity(intent);
    }
}
