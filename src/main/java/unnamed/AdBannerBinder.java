package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.bd.ad.AdSdkApi;
import com.my.file.free.TheApplication;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Fills an ad's views from its AdSlot, ties clicks on them to the app's AdClickEvent, and reports
 * shows (once per slot) and clicks to the ad SDK. A MoPub native ad is drawn by its own renderer,
 * so its texts and images are left as rendered.
 */
public class AdBannerBinder {
    private static final Map<AdSlot, Boolean> shown = new WeakHashMap<>();

    public static void bindTitle(AdSlot slot, TextView view) {
        if (slot == null || view == null) {
            return;
        }
        if (slot.getFacebookNative() != null) {
            view.setText(slot.getFacebookNative().getAdTitle());
        } else if (slot.getAdInfo() != null) {
            view.setText(slot.getAdInfo().getName());
        }
    }

    public static void bindDescription(AdSlot slot, TextView view) {
        if (slot == null || view == null) {
            return;
        }
        if (slot.getFacebookNative() != null) {
            view.setText(slot.getFacebookNative().getAdBody());
        } else if (slot.getAdInfo() != null) {
            view.setText(slot.getAdInfo().getRemdMsg());
        }
    }

    public static void bindCallToAction(AdSlot slot, TextView view) {
        if (slot == null || view == null) {
            return;
        }
        if (slot.getFacebookNative() != null) {
            view.setText(slot.getFacebookNative().getAdCallToAction());
        } else if (slot.getAdInfo() != null) {
            view.setText(com.my.file.free.R.string.ad_install_now);
        }
    }

    /** Images are not fetched: a plain placeholder stands in for the ad's icon. */
    public static void bindIcon(Context context, AdSlot slot, ImageView view) {
        bindPlaceholder(slot, view, Color.rgb(0x42, 0x85, 0xF4));
    }

    /** Images are not fetched: a plain placeholder stands in for the ad's cover image. */
    public static void bindCover(Context context, AdSlot slot, ImageView view) {
        bindPlaceholder(slot, view, Color.rgb(0x90, 0xA4, 0xAE));
    }

    private static void bindPlaceholder(AdSlot slot, ImageView view, int color) {
        if (slot != null && view != null && slot.getMopubNative() == null) {
            view.setImageDrawable(new ColorDrawable(color));
        }
    }

    /** Clicks on the container and on each given part are the ad's clicks. */
    public static void registerViews(Context context, final AdSlot slot, int priority, View container, ImageView cover,
                                     ImageView icon, TextView detail, TextView title, TextView action) {
        if (slot == null) {
            return;
        }
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TheApplication.getEventBus().post(new AdClickEvent(slot.getSlotId()));
            }
        };
        for (View view : new View[]{container, cover, icon, detail, title, action}) {
            if (view != null) {
                view.setOnClickListener(click);
            }
        }
    }

    /** A banner shown in a container: a click on the container is the ad's click. */
    public static void bind(Context context, AdSlot slot, int priority, ViewGroup container, View banner) {
        registerViews(context, slot, priority, container, null, null, null, null, null);
    }

    public static void reportImpression(AdSlot slot) {
        reportShow(TheApplication.getAppContext(), slot);
    }

    public static void reportShow(Context context, AdSlot slot) {
        if (slot == null || shown.containsKey(slot)) {
            return;
        }
        shown.put(slot, Boolean.TRUE);
        AdSdkApi.showAdStatistic(slot.getModuleInfo(), slot);
    }

    public static void reportClick(Context context, AdSlot slot) {
        if (slot != null) {
            AdSdkApi.clickAdStatistic(slot.getModuleInfo(), slot);
        }
    }

    /** Releases the network objects of a slot that is no longer shown. */
    public static void destroy(AdSlot slot) {
        if (slot == null) {
            return;
        }
        if (slot.getMopubView() != null) {
            slot.getMopubView().destroy();
        }
        if (slot.getCsMopubView() != null) {
            slot.getCsMopubView().destroy();
        }
        if (slot.getMopubNative() != null) {
            slot.getMopubNative().destroy();
        }
    }
}
