package unnamed;

import android.content.Context;

/**
 * Sign-in with Google. AccountSdk sets it up only when Google Play services sign-in is in the
 * app, which this build does not carry; it then keeps the context the sign-in runs in.
 */
public class GoogleLoginHelper {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
