/*
 * Builder that collects share fields as Intent extras for the TapTap app; build copies the Intent,
 * so later builder calls do not change shares already built.
 */
package com.taptapshare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Stand-in for TapTap's share SDK, which no registry here serves: the share hands what it was
 * given to the TapTap app in an Intent.
 */
public class TapTapShareBuilder {
    private final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setPackage("com.taptap");

    public TapTapShareBuilder addTitle(String title) {
        intent.putExtra("title", title);
        return this;
    }

    public TapTapShareBuilder addContents(String contents) {
        intent.putExtra("contents", contents);
        return this;
    }

    public TapTapShareBuilder addHashtagIds(String hashtagIds) {
        intent.putExtra("hashtagIds", hashtagIds);
        return this;
    }

    public TapTapShareBuilder addAppId(String appId) {
        intent.putExtra("appId", appId);
        return this;
    }

    public TapTapShareBuilder addGroupLabelId(String groupLabelId) {
        intent.putExtra("groupLabelId", groupLabelId);
        return this;
    }

    public TapTapShareBuilder addFooterImageUrls(ArrayList<Uri> uris) {
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return this;
    }

    public TapTapShare build() {
        return new TapTapShare(new Intent(intent));
    }

    public static class TapTapShare {
        private final Intent intent;

        TapTapShare(Intent intent) {
            this.intent = intent;
        }

        /**
         * 0 when the TapTap app takes the share, 1 when no app does.
         */
        public int share(Activity activity) {
            try {
                activity.startActivity(intent);
                return 0;
            } catch (ActivityNotFoundException e) {
                return 1;
            }
        }
    }
}
