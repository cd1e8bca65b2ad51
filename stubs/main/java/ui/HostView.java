package ui;

import android.content.Context;
import android.view.View;

/* Stand-in for the embedding's view that shows the UI; nothing is drawn here. */
public class HostView extends View {
    public HostView(Context context) {
        super(context);
    }
}
