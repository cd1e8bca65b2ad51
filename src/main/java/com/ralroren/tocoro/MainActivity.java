package com.ralroren.tocoro;

import android.app.Activity;
import android.content.Intent;

import host.BaseActivity;

import callbacks.InstallCallback;

import results.ActivityResultState;

import installer.InstallerState;

public final class MainActivity extends BaseActivity {

    public ActivityResultState vpnConsent;
    public InstallerState installer;

    /**
     * Each callback fires at most once, because it is cleared after it is called or when it was
     * already null.
     */
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode,
                                       final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 28673 answers vpnConsent, request 28674 answers installer.
        final ActivityResultState consent = vpnConsent;
        if (consent != null && requestCode == 28673) {
            final InstallCallback cb = (InstallCallback) consent.callback;
            if (cb != null) {
                // Consent counts as granted only for RESULT_OK; cancellation and every other code
                // report false.
                cb.onSuccess((resultCode == Activity.RESULT_OK));
            }
            consent.callback = null;
        }

        final InstallerState installer = this.installer;
        if (installer != null && requestCode == 28674) {
            final InstallCallback cb = installer.resultCallback;
            if (cb != null) {
                // The installer outcome comes from wasSuccessful(), not from resultCode.
                cb.onSuccess(installer.wasSuccessful());
            }
            installer.resultCallback = null;
        }
    }
}
