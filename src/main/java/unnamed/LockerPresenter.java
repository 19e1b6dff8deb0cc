/*
 * Connects the lock-screen view to its ad model: it listens on the app event bus for ad loads of
 * slot 110 and passes the first result to the view as an AdSlot. start registers the listener and
 * enables refreshing. After that, onResume loads at once and then every minute, onPause halts the
 * timer, and stopAdRefresh or onDestroy end refreshing for good.
 */
package unnamed;

import com.my.file.free.TheApplication;
import com.my.file.free.eventbus.MainThreadSubscriber;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Loads the lock-screen ad and hands it to the view; while the screen is shown the ad is asked
 * for again every minute, until stopAdRefresh.
 */
public class LockerPresenter {
    private static final long REFRESH_MILLIS = 60 * 1000L;

    private LockerContract.AdListener view;
    private final LockerModel model;
    private boolean refreshing;

    /**
     * Reposts itself after each load, forming one chain of loads a minute apart on the
     * application's handler.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            model.loadAd();
            TheApplication.postDelayed(this, REFRESH_MILLIS);
        }
    };

    private final MainThreadSubscriber<AdLoadEvent> adSubscriber = new MainThreadSubscriber<AdLoadEvent>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdLoadEvent event) {
            if (event == null || event.getSlotId() != LockerModel.AD_SLOT) {
                return;
            }
            // Reports the slot's load as finished even when there is no view or no bundle to show.
            AdLoader.getInstance().onLoadFinished(event.getSlotId());
            ArrayList<AdBundle> bundles = event.getAdBundles();
            if (view != null && bundles != null && !bundles.isEmpty()) {
                view.onAdLoaded(AdFactory.createAdSlot(event.getSlotId(), bundles.get(0), event.getModuleInfo()));
            }
        }
    };

    public LockerPresenter(LockerContract.AdListener view, LockerModel model) {
        this.view = view;
        this.model = model;
    }

    public void start() {
        if (!TheApplication.getEventBus().isRegistered(adSubscriber)) {
            TheApplication.getEventBus().register(adSubscriber);
        }
        refreshing = true;
    }

    public void onStart() {
    }

    public void onResume() {
        if (refreshing) {
            // Removing before running keeps a single chain, even if onResume comes twice without
            // onPause.
            TheApplication.removeCallbacks(refreshTask);
            refreshTask.run();
        }
    }

    public void onPause() {
        TheApplication.removeCallbacks(refreshTask);
    }

    public void onStop() {
    }

    public void stopAdRefresh() {
        refreshing = false;
        TheApplication.removeCallbacks(refreshTask);
    }

    public void onDestroy() {
        stopAdRefresh();
        if (TheApplication.getEventBus().isRegistered(adSubscriber)) {
            TheApplication.getEventBus().unregister(adSubscriber);
        }
        // Cleared so events arriving later are ignored and the view is no longer held.
        view = null;
    }
}
