package unnamed;

import com.cs.bd.buychannel.BuyChannelApi;
import com.cs.bd.buychannel.buyChannel.bean.BuyChannelBean;
import com.my.file.free.TheApplication;

/**
 * The ad start after consent: the buy channel's ad request (with a listener for the app's slot
 * loads) and the preloading of the full-screen slots the home screen shows later.
 */
public class AdManager {
    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    public void loadAd(AdLoader.AdListener listener) {
        AdLoader.getInstance().addAdListener(listener);
        BuyChannelBean channel = BuyChannelApi.getBuyChannelBean(TheApplication.getAppContext());
        AdRequestManager.getInstance().requestAd(channel.getChannel(), channel.getChannelType());
    }

    public void preloadAds() {
        AdLoader.getInstance().loadAd(null, 120, 1, null, false);
        AdLoader.getInstance().loadAd(null, 127, 1, null, false);
    }
}
