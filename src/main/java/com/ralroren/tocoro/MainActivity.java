/*
 * Host activity that wires two method channels and one event channel to VPN consent and
 * app-install handling. configureFlutterEngine creates the vpnConsent and installer states. It
 * publishes the installer through InstallSession.current, where the install status receiver looks
 * it up, and binds each method channel to a PluginCallHandler over one of the two states.
 * onActivityResult later answers the callback pending on either state and then clears it, so each
 * callback is answered at most once.
 */
package com.ralroren.tocoro;

import android.app.Activity;
import android.content.Intent;

import app.vpn.bridge.EventLogger;
import app.vpn.bridge.PluginCallHandler;

import host.BaseActivity;

import messaging.EventChannelConfig;
import messaging.EventStreamSink;
import messaging.Messenger;
import messaging.MethodChannel;

import session.InstallSession;

import state.InstallStatusHolder;

import channel.InstallCallback;

import plugin.ActivityResultState;

import installer.InstallerState;

public final class MainActivity extends BaseActivity {

    /**
     * Holds the pending consent callback in pendingResult until onActivityResult answers it.
     */
    public ActivityResultState vpnConsent;
    public InstallerState installer;

    /* Registers the VPN and installer channels and the VPN event channel, whose listener gets every event. */
    @Override
    public void configureFlutterEngine(final Messenger messenger) {
        vpnConsent = new ActivityResultState(this, null);
        installer = new InstallerState(this);
        // Each configuration replaces InstallSession.current, so later status broadcasts reach the
        // installer created by the most recent call.
        InstallSession.current = new InstallStatusHolder(installer);
        new MethodChannel(messenger, "com.ralroren.tocoro/vpn")
                .setMethodCallHandler(new PluginCallHandler(0, vpnConsent));
        new MethodChannel(messenger, "com.ralroren.tocoro/installer")
                .setMethodCallHandler(new PluginCallHandler(1, installer));
        new EventChannelConfig(messenger, "com.ralroren.tocoro/vpn_events")
                .setStreamHandler(new EventChannelConfig.StreamHandler() {
                    @Override
                    public void onListen(final Object arguments, final EventStreamSink sink) {
                        // Only one sink is kept in EventLogger.sink: a new listener replaces the
                        // previous one, and onCancel sets it back to null.
                        EventLogger.sink = sink;
                    }

                    @Override
                    public void onCancel(final Object arguments) {
                        EventLogger.sink = null;
                    }
                });
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode,
                                       final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 28673 answers vpnConsent, request 28674 answers installer.
        final ActivityResultState consent = vpnConsent;
        // The null check covers a result that arrives before configureFlutterEngine has run.
        // Consent is reported as true only for RESULT_OK, so a cancelled dialog yields false.
        if (consent != null && requestCode == 28673) {
            final InstallCallback cb = (InstallCallback) consent.pendingResult;
            if (cb != null) {
                cb.success((resultCode == Activity.RESULT_OK));
            }
            // Cleared even when it was already null, so a repeated result with the same code finds
            // no callback to answer.
            consent.pendingResult = null;
        }

        final InstallerState installer = this.installer;
        if (installer != null && requestCode == 28674) {
            final InstallCallback cb = installer.resultCallback;
            if (cb != null) {
                // The installer outcome comes from canInstall(), not from resultCode.
                cb.success(installer.canInstall());
            }
            installer.resultCallback = null;
        }
    }
}
