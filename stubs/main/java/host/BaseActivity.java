package host;

import android.app.Activity;
import android.os.Bundle;

import messaging.Messenger;

/* Stand-in for the Flutter embedding's activity: it makes the engine's messenger and hands it to the app's set-up. */
public class BaseActivity extends Activity {
    public Messenger messenger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messenger = new Messenger();
        configureFlutterEngine(messenger);
    }

    /**
     * Empty here; Flutter's activity registers the generated plugins in this hook.
     */
    public void configureFlutterEngine(Messenger messenger) {
    }
}
