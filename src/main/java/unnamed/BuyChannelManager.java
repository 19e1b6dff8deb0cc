/*
 * Singleton that hands values from a buy-channel bean to NotificationSdk together with the
 * application context. The holder class builds the instance on the first getInstance call, so the
 * application context must already exist by then.
 */
package unnamed;

import android.content.Context;

import com.my.file.free.TheApplication;

public class BuyChannelManager {
    private Context context;

    private BuyChannelManager() {
        context = TheApplication.getAppContext();
    }

    private static class InstanceHolder {
        private static final BuyChannelManager instance = new BuyChannelManager();
    }

    public static BuyChannelManager getInstance() {
        return InstanceHolder.instance;
    }

    public static int instanceCount = 0;

    public void applyChannel(com.cs.bd.buychannel.buyChannel.bean.a buyChannelBean) {
        String channel = buyChannelBean.e();
        int userType = buyChannelBean.b();
        NotificationSdk.setBuyChannel(context, channel, userType);
    }
}
