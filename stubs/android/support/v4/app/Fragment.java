package android.support.v4.app;

/**
 * Stand-in for the support library's Fragment, which Maven Central serves only in a version
 * without getContext(). It hands on to the framework's own android.app.Fragment, which does the
 * work.
 */
public class Fragment extends android.app.Fragment {
}
