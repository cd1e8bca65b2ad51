/*
 * Keeps the installer channel's activity and its two waiting replies. canInstall asks the package
 * manager on every call, so it reflects permission changes made later.
 */
package installer;

import android.app.Activity;

import channel.InstallCallback;

/* The installer channel's state: the activity, the call waiting on the settings screen and the install waiting on its status. */
public final class InstallerState {
    public final Activity activity;
    public InstallCallback resultCallback;
    public InstallCallback callback;

    public InstallerState(Activity activity) {
        this.activity = activity;
    }

    public boolean canInstall() {
        return activity.getPackageManager().canRequestPackageInstalls();
    }
}
