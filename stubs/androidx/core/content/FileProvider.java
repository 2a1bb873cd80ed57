package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Stand-in for androidx.core's FileProvider (an AAR on a repository this machine can't reach):
 * the content Uri names the file's absolute path under the authority's "root" path.
 */
public class FileProvider {
    /**
     * Accepts any file, whereas androidx's FileProvider throws for files outside its configured
     * paths.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        return new Uri.Builder().scheme("content").authority(authority)
                .path("root" + file.getAbsolutePath()).build();
    }
}
