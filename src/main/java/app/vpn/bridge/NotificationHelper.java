/*
 * Groups small static wrappers. The three notification helpers must share the channel id
 * "tocoro_vpn", so that the builder posts to the same channel that is created and looked up. The
 * other helpers each make one call, for autofill, language ranges and the sRGB color space.
 */
package app.vpn.bridge;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.ColorSpace;
import android.view.View;

import com.ralroren.tocoro.vpn.RalroRenService;

import ui.HostView;

import java.util.Locale;

public abstract class NotificationHelper {
    public static NotificationChannel createNotificationChannel() {
        // Low importance keeps the ongoing tunnel notification silent and without a heads-up
        // popup.
        return new NotificationChannel(
            "tocoro_vpn",
            "Sample Tunnel",
            NotificationManager.IMPORTANCE_LOW
        );
    }

    public static NotificationChannel findNotificationChannel(NotificationManager manager) {
        return manager.getNotificationChannel("tocoro_vpn");
    }

    public static Notification.Builder createNotificationBuilder(RalroRenService service) {
        return new Notification.Builder(service, "tocoro_vpn");
    }

    public static void markImportantForAutofill(HostView view) {
        view.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
    }

    public static Locale.LanguageRange createLanguageRange(String range) {
        return new Locale.LanguageRange(range);
    }

    public static ColorSpace getSrgbColorSpace() {
        return ColorSpace.get(ColorSpace.Named.SRGB);
    }
}
