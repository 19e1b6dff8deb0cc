package unnamed;

import android.content.Context;
import android.os.Build;

import com.cs.bd.buychannel.BuyChannelApi;

import com.my.file.free.TheApplication;

import java.util.Locale;

/**
 * Where the device and the install come from: the maker (Vivo, Huawei) and the store channel
 * (one: Google Play, two: Play's older installer name).
 */
public class ChannelHelper {

    public static boolean isVivo() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase(Locale.US).contains("vivo");
    }

    public static boolean isHuawei() {
        if (Build.MANUFACTURER == null) {
            return false;
        }
        String maker = Build.MANUFACTURER.toLowerCase(Locale.US);
        return maker.contains("huawei") || maker.contains("honor");
    }

    public static boolean isChannelOne() {
        return "com.android.vending".equals(installer());
    }

    public static boolean isChannelTwo() {
        return "com.google.android.feedback".equals(installer());
    }

    /**
     * The channel the app was installed through, as the buy-channel service reports it.
     */
    public static String getChannel(Context context) {
        return BuyChannelApi.getBuyChannelBean(context).getChannel();
    }

    private static String installer() {
        try {
            return TheApplication.getAppContext().getPackageManager()
                    .getInstallerPackageName(TheApplication.getAppContext().getPackageName());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
