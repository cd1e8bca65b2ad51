/*
 * Checks the installer channel through UiPlayer. It covers the permission request, abi and
 * canInstall, and the install flow from writing the file to answering its status. setUp gives each
 * test a fresh activity, denies install permission and writes APK to a temp file. answerInstall
 * sends the status the system would send.
 */
package com.ralroren.tocoro;

import static android.content.pm.PackageInstaller.STATUS_FAILURE_ABORTED;
import static android.content.pm.PackageInstaller.STATUS_FAILURE_STORAGE;
import static android.content.pm.PackageInstaller.STATUS_PENDING_USER_ACTION;
import static android.content.pm.PackageInstaller.STATUS_SUCCESS;
import static com.ralroren.tocoro.UiPlayer.INSTALLER;
import static com.ralroren.tocoro.UiPlayer.answerInstall;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import device.ShadowInstallSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import session.InstallSession;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstallerChannelTest {
    /**
     * These bytes only matter for equality with what the install session received.
     */
    private static final byte[] APK = {'P', 'K', 3, 4, 42};

    private UiPlayer ui;
    private ShadowPackageManager packages;
    private File apk;

    @Before
    public void setUp() throws Exception {
        ui = new UiPlayer();
        packages = shadowOf(ui.activity.getPackageManager());
        // Every test begins without install permission, so a test that needs it grants it first.
        packages.setCanRequestPackageInstalls(false);
        apk = File.createTempFile("update", ".apk");
        apk.deleteOnExit();
        Files.write(apk.toPath(), APK);
    }

    private List<String> install() throws Exception {
        return ui.call(INSTALLER, "install", "path", apk.getPath());
    }

    @Test
    public void requestInstallPermissionIsTrueWhenAllowed() throws Exception {
        packages.setCanRequestPackageInstalls(true);
        // When permission is already granted, the reply comes at once and no screen opens.
        assertEquals(List.of("[true]"), ui.call(INSTALLER, "requestInstallPermission"));
    }

    @Test
    public void requestInstallPermissionAsksTheSettingsScreenAndAnswersOnce() throws Exception {
        ShadowActivity activity = shadowOf(ui.activity);
        // Without permission, the call opens the settings screen for this package and holds its
        // reply. The first result answers with the permission read at that moment: true, even
        // though the result code is cancel. The second result adds nothing.
        List<String> reply = ui.call(INSTALLER, "requestInstallPermission");
        ShadowActivity.IntentForResult screen = activity.getNextStartedActivityForResult();
        assertEquals(28674, screen.requestCode);
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", screen.intent.getAction());
        assertEquals("package:" + ui.activity.getPackageName(), screen.intent.getDataString());
        assertTrue(reply.isEmpty());
        packages.setCanRequestPackageInstalls(true);
        activity.receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        activity.receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("[true]"), reply);
    }

    @Test
    public void abiAndCanInstall() throws Exception {
        // abi is Build.SUPPORTED_ABIS[0], quoted, in a one-item array.
        assertEquals(List.of("[\"" + Build.SUPPORTED_ABIS[0] + "\"]"), ui.call(INSTALLER, "abi"));
        assertEquals(List.of("[false]"), ui.call(INSTALLER, "canInstall"));
        packages.setCanRequestPackageInstalls(true);
        assertEquals(List.of("[true]"), ui.call(INSTALLER, "canInstall"));
    }

    @Test
    public void installCommitsTheApkAndTheStatusAnswers() throws Exception {
        // install copies the file's bytes into the session and holds the reply until a status
        // comes. Success answers [null].
        List<String> reply = install();
        assertArrayEquals(APK, ShadowInstallSession.written.toByteArray());
        assertTrue(reply.isEmpty());
        answerInstall(STATUS_SUCCESS, null, null);
        assertEquals(List.of("[null]"), reply);
    }

    @Test
    public void installStatuses() throws Exception {
        List<String> reply = install();
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // Pending user action with an intent starts that intent and keeps waiting. The second
        // success finds nothing waiting, so the list still holds one reply.
        answerInstall(STATUS_PENDING_USER_ACTION, null, confirm);
        assertEquals(confirm.getAction(), shadowOf(ui.activity).getNextStartedActivity().getAction());
        assertTrue(reply.isEmpty());
        answerInstall(STATUS_SUCCESS, null, null);
        answerInstall(STATUS_SUCCESS, null, null);
        assertEquals(List.of("[null]"), reply);

        reply = install();
        // Pending action without an intent fails the install at once.
        answerInstall(STATUS_PENDING_USER_ACTION, null, null);
        assertEquals(List.of("[\"failed\",\"user action required but no intent\",null]"), reply);

        reply = install();
        // Aborted uses the system's message when one is given, and install cancelled when none is.
        answerInstall(STATUS_FAILURE_ABORTED, null, null);
        assertEquals(List.of("[\"aborted\",\"install cancelled\",null]"), reply);
        reply = install();
        answerInstall(STATUS_FAILURE_ABORTED, "user said no", null);
        assertEquals(List.of("[\"aborted\",\"user said no\",null]"), reply);

        reply = install();
        // Other failures carry the status number in the message: STATUS_FAILURE_STORAGE is 6.
        answerInstall(STATUS_FAILURE_STORAGE, null, null);
        assertEquals(List.of("[\"failed\",\"install failed (status 6)\",null]"), reply);

        reply = install();
        // With InstallSession.current cleared, the status finds no install to answer, so the reply
        // stays empty.
        InstallSession.current = null;
        answerInstall(STATUS_SUCCESS, null, null);
        assertTrue(reply.isEmpty());
    }

    @Test
    public void installErrors() throws Exception {
        // A missing path and a missing file are refused before any session. A second install, made
        // while the first still waits for its status, is answered busy.
        assertEquals(List.of("[\"no_path\",\"missing apk path\",null]"), ui.call(INSTALLER, "install"));
        assertEquals(List.of("[\"no_file\",\"apk not found: no-such.apk\",null]"),
                ui.call(INSTALLER, "install", "path", "no-such.apk"));
        install();
        assertEquals(List.of("[\"busy\",\"an install is already running\",null]"), install());
    }

    @Test
    public void unknownMethodIsNotImplemented() throws Exception {
        // An installer method the channel doesn't know is answered with null.
        assertEquals(Collections.singletonList(null), ui.call(INSTALLER, "prepare"));
    }
}
