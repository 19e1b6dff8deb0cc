package unnamed;

import android.content.Context;

/**
 * Sign-in with Facebook. AccountSdk sets it up only when the Facebook SDK is in the app, which
 * this build does not carry; it then keeps the context the sign-in runs in.
 */
public class FacebookLoginHelper {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
