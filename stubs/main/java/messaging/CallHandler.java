package messaging;

import channel.InstallCallback;

import plugin.ActivityResultState;

/* Stand-in for the embedding's method call handler. */
public interface CallHandler {
    void onMethodCall(ActivityResultState call, InstallCallback result);
}
