/*
 * Wraps single Android platform calls from newer API levels in static methods, so callers reach
 * them only behind their own version checks, as PluginCallHandler does for disableUserAction on S
 * and above. The four corner getters each read one fixed corner from the given insets, and the
 * platform may return null for a corner that is not rounded.
 */
package app.vpn.bridge;

import android.content.pm.PackageInstaller;
import android.view.AttachedSurfaceControl;
import android.view.RoundedCorner;
import android.view.SurfaceControl;
import android.view.WindowInsets;

public abstract class ApiHelper {
    public static void disableUserAction(PackageInstaller.SessionParams params) {
        // Lets the session commit without the system asking the user to confirm, where the
        // platform allows that.
        params.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED);
    }

    public static void applyOnDraw(AttachedSurfaceControl control, SurfaceControl.Transaction transaction) {
        control.applyTransactionOnDraw(transaction);
    }

    public static RoundedCorner topLeftCorner(WindowInsets insets) {
        return insets.getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT);
    }

    public static RoundedCorner topRightCorner(WindowInsets insets) {
        return insets.getRoundedCorner(RoundedCorner.POSITION_TOP_RIGHT);
    }

    public static RoundedCorner bottomRightCorner(WindowInsets insets) {
        return insets.getRoundedCorner(RoundedCorner.POSITION_BOTTOM_RIGHT);
    }

    public static RoundedCorner bottomLeftCorner(WindowInsets insets) {
        return insets.getRoundedCorner(RoundedCorner.POSITION_BOTTOM_LEFT);
    }
}
