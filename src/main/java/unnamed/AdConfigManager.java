package unnamed;

import android.content.Context;

import com.cs.bd.ad.AdSdkApi;
import com.cs.bd.buychannel.BuyChannelApi;
import com.cs.statistic.StatisticsManager;
import com.my.file.free.TheApplication;

/**
 * Who the ads are for: the statistics user id, the install channel, and whether ads may show
 * (not for a user who removed them, nor for one the ad SDK marks as no-ads).
 */
public class AdConfigManager {
    private static final AdConfigManager instance = new AdConfigManager();

    public static AdConfigManager getInstance() {
        return instance;
    }

    public String getUserId() {
        return StatisticsManager.getUserId(TheApplication.getAppContext());
    }

    public String getChannel() {
        return BuyChannelApi.getBuyChannelBean(TheApplication.getAppContext()).getChannel();
    }

    public boolean isVip() {
        return TheApplication.adsRemoved;
    }

    public boolean isAdAvailable() {
        Context context = TheApplication.getAppContext();
        return !isVip() && !AdSdkApi.isNoad(context);
    }
}
