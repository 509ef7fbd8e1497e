// Replacement for the support-v4 Fragment: the platform Fragment under the support name.
package android.support.v4.app;

/**
 * Unlike support-v4, this subclasses the platform Fragment.
 */
public class Fragment extends android.app.Fragment {
}
