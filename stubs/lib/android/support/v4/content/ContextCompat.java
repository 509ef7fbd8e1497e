// Replacement for the support-v4 ContextCompat: calls Context.checkSelfPermission.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        // Needs API 23; support-v4 uses checkPermission on every level.
        return context.checkSelfPermission(permission);
    }
}
