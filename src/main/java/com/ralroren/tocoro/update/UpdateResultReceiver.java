/*
 * Maps each PackageInstaller status in the broadcast onto the callback stored on the
 * InstallerState reached through InstallSession.current. Success completes that callback with
 * null. Aborted and all other statuses complete it with an error, using a fixed message when the
 * broadcast has none. After every outcome except a launched confirmation, the callback is cleared
 * so it is answered only once.
 */
package com.ralroren.tocoro.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;

import host.ParcelableCompat;

import state.InstallStatusHolder;

import channel.InstallCallback;

import session.InstallSession;

import installer.InstallerState;

/**
 * Receives PackageInstaller status broadcasts and reports the outcome to the pending
 * install callback. When the installer needs user confirmation, the supplied Intent
 * is started from the installer's activity.
 */
public final class UpdateResultReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without EXTRA_STATUS counts as STATUS_FAILURE, so it falls into the default
        // branch and is reported as "failed".
        final int status = intent.getIntExtra(
                PackageInstaller.EXTRA_STATUS,
                PackageInstaller.STATUS_FAILURE
        );
        final String msg = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
        // On API 33+ the nested Intent is read through ParcelableCompat.getIntentExtra; older versions
        // use the untyped getParcelableExtra.
        final Intent extra = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                ? ParcelableCompat.getIntentExtra(intent)
                : intent.getParcelableExtra(Intent.EXTRA_INTENT);

        final InstallStatusHolder holder = InstallSession.current;
        // With no holder registered there is no callback to answer, so the broadcast is dropped.
        // The extras read above are not used in that case.
        if (holder == null) {
            return;
        }
        // The holder's value is cast to InstallerState without a check, so it must hold one.
        final InstallerState ist = (InstallerState) holder.value;
        switch (status) {
            case PackageInstaller.STATUS_SUCCESS -> {
                final InstallCallback cb = ist.callback;
                if (cb != null) {
                    cb.success(null);
                }
                ist.callback = null;
            }
            case PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                // When a confirmation Intent is present, the callback is left in place so a later
                // broadcast can still answer it.
                if (extra != null) {
                    ist.activity.startActivity(extra);
                } else {
                    final InstallCallback cb = ist.callback;
                    if (cb != null) {
                        cb.error("failed", "user action required but no intent", null);
                    }
                    ist.callback = null;
                }
            }
            case PackageInstaller.STATUS_FAILURE_ABORTED -> {
                final InstallCallback cb = ist.callback;
                if (cb != null) {
                    // The code stays "aborted" either way; only the message falls back to "install
                    // cancelled" when the broadcast has none.
                    cb.error("aborted", (msg == null) ? "install cancelled" : msg, null);
                }
                ist.callback = null;
            }
            default -> {
                final InstallCallback cb = ist.callback;
                if (cb != null) {
                    // For example, STATUS_FAILURE (1) with no message gives "install failed
                    // (status 1)".
                    final String reason = (msg != null)
                            ? msg
                            : "install failed (status " + status + ")";
                    cb.error("failed", reason, null);
                }
                ist.callback = null;
            }
        }
    }
}
