package unnamed;

import android.app.Activity;
import android.content.Context;

import com.cs.bd.ad.AdSdkApi;
import com.cs.bd.ad.bean.AdModuleInfoBean;
import com.cs.bd.ad.params.AdSet;
import com.cs.bd.ad.sdk.MoPubAdConfig;
import com.my.file.free.TheApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Requests the ads of each slot (position id) from the ad SDK and posts the result as an
 * AdLoadEvent. A slot stays loading from the request until a screen takes its result
 * (onLoadFinished); the last result with ads is kept, so a screen that attaches late can have it
 * posted again. Nothing is requested once ads are removed.
 */
public class AdLoader {

    /** Told every finished load, after it has been posted. */
    public interface AdListener {
        void onAdLoaded(AdLoadEvent event);
    }

    private static final AdLoader instance = new AdLoader();

    private final Set<Integer> loading = new HashSet<>();
    private final Map<Integer, AdLoadEvent> loaded = new HashMap<>();
    private final List<AdListener> listeners = new ArrayList<>();
    private boolean disabled;

    public static AdLoader getInstance() {
        return instance;
    }

    public void addAdListener(AdListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void loadAd(int slotId) {
        loadAd(null, slotId, 1, null, false);
    }

    public void loadAd(int slotId, int count, MoPubAdConfig config, boolean showImmediately, AdSet.AdType... adTypes) {
        loadAd(null, slotId, count, config, showImmediately, adTypes);
    }

    /**
     * The activity, when given, is the context the SDK builds its ad views in.
     */
    public void loadAd(Activity activity, final int slotId, int count, MoPubAdConfig config, boolean showImmediately,
                       AdSet.AdType... adTypes) {
        if (!canLoad(slotId)) {
            return;
        }
        loading.add(slotId);
        Context context = activity != null ? activity : TheApplication.getAppContext();
        AdSdkApi.loadAd(context, slotId, count, config, adTypes, new AdSdkApi.AdListener() {
            @Override
            public void onAdLoaded(AdModuleInfoBean moduleInfo) {
                ArrayList<AdBundle> bundles = new ArrayList<>();
                for (Object ad : moduleInfo.getAdViewList()) {
                    if (ad instanceof com.mopub.nativeads.NativeAd) {
                        AdBundle bundle = new AdBundle();
                        bundle.mopubNative = (com.mopub.nativeads.NativeAd) ad;
                        bundle.source = AdSource.MOPUB;
                        bundles.add(bundle);
                    }
                }
                deliver(new AdLoadEvent(slotId, bundles, moduleInfo));
            }

            @Override
            public void onAdFail(int statusCode) {
                deliver(new AdLoadEvent(slotId, new ArrayList<AdBundle>(), null));
            }

            @Override
            public void onAdClicked(Object ad) {
                TheApplication.getEventBus().post(new AdClickEvent(slotId));
            }
        });
    }

    private void deliver(AdLoadEvent event) {
        int slotId = event.getSlotId();
        if (disabled || TheApplication.adsRemoved) {
            loading.remove(slotId);
            return;
        }
        if (event.getAdBundles().isEmpty()) {
            loading.remove(slotId);
        } else {
            loaded.put(slotId, event);
        }
        TheApplication.getEventBus().post(event);
        for (AdListener listener : new ArrayList<>(listeners)) {
            listener.onAdLoaded(event);
        }
    }

    public boolean isLoading(int slotId) {
        return loading.contains(slotId);
    }

    public boolean canLoad(int slotId) {
        return !disabled && !TheApplication.adsRemoved && !loading.contains(slotId);
    }

    public boolean hasCachedAd(int slotId) {
        return loaded.containsKey(slotId);
    }

    public AdLoadEvent getLoadedAd(int slotId) {
        return loaded.get(slotId);
    }

    /** A screen has taken the slot's result: the slot is no longer loading. */
    public void onLoadFinished(int slotId) {
        loading.remove(slotId);
    }

    /** The slot's kept result is used up: a new request may be made. */
    public void removeLoadedAd(int slotId) {
        loaded.remove(slotId);
        loading.remove(slotId);
    }

    /** Posts the slot's kept result again, for a screen that attached after it was loaded. */
    public void notifyCachedAd(int slotId) {
        AdLoadEvent event = loaded.get(slotId);
        if (event != null && !disabled && !TheApplication.adsRemoved) {
            TheApplication.getEventBus().post(event);
        }
    }

    /** Ads were removed: drops every kept result and requests no more. */
    public void disableAds() {
        disabled = true;
        loaded.clear();
        loading.clear();
    }
}
