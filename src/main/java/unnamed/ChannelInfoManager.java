package unnamed;

import com.cs.bd.buychannel.BuyChannelApi;
import com.cs.bd.buychannel.buyChannel.bean.BuyChannelBean;
import com.my.file.free.TheApplication;

/**
 * Where this user came from, as the AB config asks for it: the buy channel's user type and the
 * channel itself as the utm source.
 */
public class ChannelInfoManager {
    private static final ChannelInfoManager instance = new ChannelInfoManager();

    public static ChannelInfoManager getInstance() {
        return instance;
    }

    public int getUserFrom() {
        return channel().b();
    }

    public String getUtmSource() {
        return channel().getChannel();
    }

    private BuyChannelBean channel() {
        return BuyChannelApi.getBuyChannelBean(TheApplication.getAppContext());
    }
}
