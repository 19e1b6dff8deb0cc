package unnamed;

import com.cs.bd.buychannel.BuyChannelApi;
import com.cs.statistic.StatisticsManager;
import com.my.file.free.TheApplication;

/**
 * The product's facts the maker's SDKs are set up with: buy channel, version code and user id.
 */
public class ProManager {
    private static final ProManager instance = new ProManager();

    public static ProManager getInstance() {
        return instance;
    }

    public String getBuyChannel() {
        return BuyChannelApi.getBuyChannelBean(TheApplication.getAppContext()).getChannel();
    }

    public int getVersionCode() {
        return DeviceUtils.getVersionCode(TheApplication.getAppContext());
    }

    public String getUserId() {
        return StatisticsManager.getUserId(TheApplication.getAppContext());
    }
}
