package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.base.pay.googlepay.core.BillingTestAccess;
import com.cs.account.AccessTokenManager;
import com.cs.account.AccountSdk;
import com.cs.bd.ad.AdSdkApi;
import com.cs.bd.ad.params.AdSet;
import com.cs.bd.ad.sdk.MoPubAdConfig;
import com.cs.bd.ad.sdk.MoPubNativeConfig;
import com.cs.bd.fwad.api.FwadApi;
import com.cs.statistic.StatisticsManager;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.ad.view.AbsAdView;
import com.my.file.free.ad.view.adview.GuideAdView;
import com.my.file.free.function.noad.AdsRemovedEvent;
import com.my.file.free.function.noad.NoAdActivity;
import com.my.file.free.function.noad.NoAdDialogManager;
import com.my.file.free.function.privacy.PrivacyAgreement;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test per job of the ads and billing part, run through the app's own classes. */
@RunWith(RobolectricTestRunner.class)
public class AdsJobsTest {

    private final List<Object> removedEvents = new ArrayList<>();

    @Subscribe
    public void onEvent(AdsRemovedEvent event) {
        removedEvents.add(event);
    }

    @After
    public void tearDown() throws Exception {
        BillingTestAccess.clear();
        TheApplication.adsRemoved = false;
        Field disabled = AdLoader.class.getDeclaredField("disabled");
        disabled.setAccessible(true);
        disabled.set(AdLoader.getInstance(), false);
        for (int slot : new int[]{119, 127}) {
            AdLoader.getInstance().removeLoadedAd(slot);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private static MoPubAdConfig guideConfig() {
        ViewBinder binder = new ViewBinder.Builder(R.layout.ad_guide_admob_native).mainImageId(R.id.ad_cover)
                .iconImageId(R.id.ad_icon).titleId(R.id.ad_title).textId(R.id.ad_detali).callToActionId(R.id.btn_ad_download).build();
        return new MoPubAdConfig().moPubNativeConfig(new MoPubNativeConfig(new MoPubStaticNativeAdRenderer(binder), null));
    }

    private static void startBilling() {
        GooglePayManager.getInstance().init(RuntimeEnvironment.getApplication()).loginSilently();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void adSlotShowsThePlaceholderAndReportsItsClick() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GuideAdView adView = new GuideAdView(activity);
        adView.getAdSupporter().setAdType(119);
        final boolean[] clicked = {false};
        adView.setAdActionListener(new AbsAdView.AdActionListener() {
            @Override
            public void onAdClicked() {
                clicked[0] = true;
            }

            @Override
            public void onAdTypeSelected(int type) {
            }
        });
        activity.setContentView(adView);

        AdLoader.getInstance().loadAd(119, 1, guideConfig(), true, new AdSet.AdType[]{AdTypes.ADTYPE_8_3});
        shadowOf(getMainLooper()).idle();

        TextView title = adView.findViewById(R.id.ad_title);
        assertNotNull(title);
        assertEquals("Ad 119", title.getText().toString());
        assertFalse(AdLoader.getInstance().isLoading(119));

        title.performClick();
        assertTrue(clicked[0]);
        assertTrue(AdSdkApi.getStatistics().contains("click 119"));
    }

    @Test
    public void noAdActivityListsPeriodsAndAPurchaseEndsUnpaid() throws Exception {
        startBilling();
        NoAdActivity activity = Robolectric.buildActivity(NoAdActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        assertEquals(5, list.getAdapter().getCount());
        View yearly = list.getAdapter().getView(1, null, list);
        assertEquals("12 months", ((TextView) yearly.findViewById(R.id.data)).getText().toString());
        assertEquals("$0.99/month", ((TextView) yearly.findViewById(R.id.price)).getText().toString());

        list.performItemClick(yearly, 1, list.getAdapter().getItemId(1));
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("NETWORK ERROR", ShadowToast.getTextOfLatestToast());
        assertFalse(TheApplication.adsRemoved);
        assertFalse(GooglePayManager.getInstance().isCurrentPaid());
    }

    @Test
    public void aSubscriptionPaidByTestHidesAdsThroughTheAppsFlow() throws Exception {
        BillingTestAccess.ownSubscription("myfile_adsfree_monthly_test", true);
        EventBus.getDefault().register(this);
        startBilling();

        assertTrue(TheApplication.adsRemoved);
        assertEquals(1, removedEvents.size());
        assertTrue(GooglePayManager.getInstance().isCurrentPaid());
        AdLoader.getInstance().loadAd(119, 1, guideConfig(), true);
        shadowOf(getMainLooper()).idle();
        assertNull(AdLoader.getInstance().getLoadedAd(119));
    }

    @Test
    public void upsellDialogShowsOnTheThirdCallOnly() {
        Activity activity = Robolectric.buildActivity(NoAdActivity.class).setup().get();
        NoAdDialogManager manager = new NoAdDialogManager();
        manager.showDialogIfNeeded(activity);
        manager.showDialogIfNeeded(activity);
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        manager.showDialogIfNeeded(activity);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.dismiss();
        manager.showDialogIfNeeded(activity);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void statusCheckAtStartCachesSkusAndRequestsAdsWhenUnpaid() {
        int requests = FwadApi.getRequests().size();
        startBilling();

        assertEquals(3, GooglePayManager.getInstance().getSubscriptionList().size());
        assertFalse(GooglePayManager.getInstance().isCurrentPaid());
        assertFalse(TheApplication.adsRemoved);
        assertTrue(FwadApi.getRequests().size() > requests);
    }

    @Test
    public void abConfigFallsBackToDefaultsWithoutRemoteConfig() {
        ABConfigManager.getInstance().requestConfig();

        assertNull(ABConfigManager.getInstance().getDrawerConfig());
        assertNull(ABConfigManager.getInstance().getLockConfig());
        assertNull(ABConfigManager.getInstance().getRecentConfig());
        assertTrue(PreferenceCache.getInstance(RuntimeEnvironment.getApplication()).getLong("key_ab_remote_request_time", 0L) > 0);
    }

    @Test
    public void statisticsWaitForConsentThenAreSent() {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "t_ads_consent_test";
        StatisticsReporter.reportStatistics(bean);
        assertFalse(uploaded("t_ads_consent_test"));

        PrivacyAgreement.setPrivacyAgreed();
        shadowOf(getMainLooper()).idle();
        assertTrue(uploaded("t_ads_consent_test"));
    }

    private static boolean uploaded(String operateId) {
        for (String line : StatisticsManager.getInstance(RuntimeEnvironment.getApplication()).getUploads()) {
            if (line.contains(operateId)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void accountTokenIsCachedUntilItExpires() {
        AccountSdk.initWithConfig(RuntimeEnvironment.getApplication(), "client", "secret", "key", "secret-key");
        AccessTokenManager.getInstance().saveToken("{\"access_token\":\"token-1\",\"expired_in\":3600}");
        assertTrue(AccessTokenManager.getInstance().hasValidToken());
        assertEquals("token-1", AccessTokenManager.getInstance().getToken().getAccessToken());

        AccessTokenManager.getInstance().saveToken("{\"access_token\":\"token-2\",\"expired_in\":-1}");
        assertFalse(AccessTokenManager.getInstance().hasValidToken());
        assertFalse(AccessTokenManager.getInstance().getToken().isValid());
    }
}
