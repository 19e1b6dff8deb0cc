/*
 * Unit-level tests of the rules behind the ad and billing jobs: how AdConfig merges factories,
 * that ShuffleView adds children while attached, how AdFactory picks a slot from an AdBundle, and
 * how GooglePayManager treats a non-renewing subscription and a purchase without sign-in. Each
 * test starts from the state AdsTestSupport.freshProcess restores.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.base.pay.googlepay.core.BillingTestAccess;
import com.my.file.free.TheApplication;
import com.my.file.free.ad.bubble.ShuffleView;
import com.my.file.free.ad.view.AdConfig;
import com.my.file.free.ad.view.AdViewFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the ad and billing jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AdsRulesTest {

    @Before
    public void setUp() throws Exception {
        AdsTestSupport.freshProcess();
    }

    /**
     * Builds a factory whose createView returns null. Only its key matters to these tests.
     */
    private static AdViewFactory factory(int key) {
        return new AdViewFactory(key) {
            @Override
            public View createView(AdSlot ad) {
                return null;
            }
        };
    }

    @Test
    public void aViewsOwnFactoryIsKeptWhenDefaultsAreAddedAgain() {
        AdViewFactory own = factory(64);
        AdConfig config = new AdConfig.Builder().setAdType(119).addFactory(own).build();
        // The builder already holds key 64, so the new 64 is ignored and only the factory for 8 is
        // added.
        config.addFactories(factory(64), factory(8));

        assertSame(own, config.getFactory(64));
        assertEquals(8, config.getFactory(8).getKey());
        assertTrue(config.isAdType(119));
    }

    @Test
    public void theBalloonViewSpawnsBalloonsWhileItIsShown() throws Exception {
        // setup() drives the activity to resumed, so the view set below is attached to a live
        // window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShuffleView balloons = new ShuffleView(activity);
        final List<View> spawned = new ArrayList<>();
        // Records each balloon child the view adds.
        balloons.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                spawned.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        activity.setContentView(balloons);
        Thread.sleep(500);
        // Runs the tasks pending on the main looper, where the spawning happens.
        shadowOf(getMainLooper()).idle();
        assertFalse(spawned.isEmpty());
        ((ViewGroup) balloons.getParent()).removeView(balloons);
    }

    @Test
    public void slotTypeFollowsTheNetworkObjectAndAnEmptyBundleGivesNoSlot() {
        // An empty bundle gives no slot, whatever the slot id.
        assertNull(AdFactory.createAdSlot(1, new AdBundle(), null));
        AdBundle bundle = new AdBundle();
        // Setting only the MoPub native object decides the slot's type. The slot id comes from the
        // first argument, 7.
        bundle.mopubNative = new com.mopub.nativeads.NativeAd(null, "t", "d", "a");
        AdSlot slot = AdFactory.createAdSlot(7, bundle, null);
        assertTrue(slot.isMoPubNative());
        assertEquals(7, slot.getSlotId());
    }

    @Test
    public void anOwnedSubscriptionThatDoesNotRenewIsNotPaidAndEndsAsExpired() throws Exception {
        GooglePayManager pay = GooglePayManager.getInstance().init(RuntimeEnvironment.getApplication());
        // Starts from paid so the test shows the status check clearing it.
        pay.setCurrentPaid(true);
        // false marks the owned subscription as not renewing.
        BillingTestAccess.ownSubscription("myfile_adsfree_yearly_test", false);
        // The status check ends on the main looper, so the idle below must run before its results
        // are read.
        pay.initGooglePay(null, true);
        shadowOf(getMainLooper()).idle();

        assertTrue(pay.isHasFree());
        assertFalse(pay.isCurrentPaid());
        assertFalse(TheApplication.adsRemoved);
        // The expired state is stored in PreferenceCache under expiredStateKey.
        assertTrue(PreferenceCache.getInstance(RuntimeEnvironment.getApplication()).getBoolean(PayStateKeys.expiredStateKey, false));
    }

    @Test
    public void aPurchaseWithoutSignInFailsBeforeBilling() {
        GooglePayManager.getInstance().init(RuntimeEnvironment.getApplication());
        // A token whose expired_in is -1 counts as not signed in.
        com.cs.account.AccessTokenManager.getInstance().saveToken("{\"access_token\":\"x\",\"expired_in\":-1}");
        final boolean[] failed = {false};
        GooglePayManager.getInstance().purchaseSubscription(null, 200, "myfile_adsfree_monthly_test", "USD", new PayCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
                failed[0] = true;
            }
        });
        // Checked right after the call with no looper idled, so onFailure runs before
        // purchaseSubscription returns and before billing is reached.
        assertTrue(failed[0]);
        assertFalse(TheApplication.adsRemoved);
    }
}
