package device;

import android.content.IntentSender;
import android.content.pm.PackageInstaller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageInstaller;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/*
 * Stand-in for the system's package installer session under Robolectric, whose own session drops what is
 * written and answers a commit at once without a status: this one keeps the bytes and the status receiver,
 * through which whoever plays the system answers.
 */
@Implements(PackageInstaller.Session.class)
public class ShadowInstallSession extends ShadowPackageInstaller.ShadowSession {
    public static volatile ByteArrayOutputStream written;
    public static volatile IntentSender statusReceiver;

    @Implementation
    @Override
    protected OutputStream openWrite(String name, long offsetBytes, long lengthBytes) {
        // Name, offset and length are ignored, and each call replaces the static buffer, unlike
        // Android's per-name session files.
        written = new ByteArrayOutputStream();
        return written;
    }

    @Implementation
    @Override
    protected void commit(IntentSender statusReceiver) {
        ShadowInstallSession.statusReceiver = statusReceiver;
    }
}
