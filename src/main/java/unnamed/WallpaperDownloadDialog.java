/*
 * Prompt dialog whose constructor always passes true as BaseDialog's isFinish flag.
 */
package unnamed;

import android.app.Activity;

public class WallpaperDownloadDialog extends PermissionPromptDialog {
    public WallpaperDownloadDialog(Activity activity) {
        super(activity, true);
    }
}
