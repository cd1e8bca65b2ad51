/*
 * Gives callers the Intent nested inside another Intent, or null when there is none.
 */
package host;

import android.content.Intent;

public final class ParcelableCompat {
    /* The nested EXTRA_INTENT, read with its type (API 33+). */
    public static Intent getIntentExtra(Intent intent) {
        return intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }
}
