// Replacement for the support-v4 FragmentActivity: a platform Activity with getSupportFragmentManager.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        // A new wrapper on each call; support-v4 returns one manager.
        return new FragmentManager(getFragmentManager());
    }
}
