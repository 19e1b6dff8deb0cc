/*
 * Robolectric tests that drive the app's ad and billing flows from the launcher screen, each
 * starting after AdsTestSupport.freshProcess resets the static process state. A test moves through
 * the app with open(intent, seconds), which builds the activity and advances the main looper
 * clock, and with next(), which takes the next activity the app started. Outcomes are read from
 * recorded ad statistics, fwad requests, PayService logs, dialogs, toasts and statistic uploads.
 * Some tests also read the AdsRemovedEvent posts that removedEvents collects once the test
 * registers this instance on the default EventBus.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.base.pay.googlepay.core.BillingTestAccess;
import com.cs.account.AccessTokenManager;
import com.cs.account.AccountListener;
import com.cs.account.AccountSdk;
import com.cs.bd.ad.AdSdkApi;
import com.cs.bd.fwad.api.FwadApi;
import com.cs.statistic.StatisticsManager;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.applock.LockTestSupport;
import com.my.file.free.function.noad.AdsRemovedEvent;
import com.my.file.free.function.noad.NoAdActivity;
import com.my.file.free.function.noad.NoAdDialogManager;
import com.my.file.free.function.privacy.PrivacyActivity;
import com.my.file.free.function.privacy.PrivacyAgreement;
import com.my.file.free.home.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.AdsTestSupport.launcher;
import static unnamed.AdsTestSupport.next;
import static unnamed.AdsTestSupport.open;

/** One test per job of the ads and billing part, each from the app's start (the launcher screen). */
@RunWith(RobolectricTestRunner.class)
public class AdsJobsTest {

    /**
     * Filled only after a test registers this instance on the EventBus. JUnit builds a new
     * instance for each test, so each test starts with an empty list.
     */
    private final List<Object> removedEvents = new ArrayList<>();

    /**
     * EventBus calls this for every AdsRemovedEvent posted while this instance is registered.
     */
    @Subscribe
    public void onEvent(AdsRemovedEvent event) {
        removedEvents.add(event);
    }

    @Before
    public void setUp() throws Exception {
        // Without this reset, an earlier test's consent, purchase or loaded ads would carry over
        // through statics into this test.
        AdsTestSupport.freshProcess();
    }

    @Test
    public void theLaunchScreenShowsThePlaceholderAdAndHandlesItsClickAndClose() throws Exception {
        // With consent already given, the launcher shows the guide screen with its ad. Without
        // consent it goes to PrivacyActivity, as the start-up status test shows.
        PrivacyAgreement.setPrivacyAgreed();
        // One second of clock is too short for the guide's countdown to end, so the ad is still on
        // screen.
        Activity guide = open(launcher(), 1);

        TextView title = guide.findViewById(R.id.ad_title);
        assertEquals("Ad 119", title.getText().toString());
        title.performClick();
        // The click is recorded in the ad statistics as "click" followed by the same number the
        // title shows.
        assertTrue(AdSdkApi.getStatistics().contains("click 119"));
        // The click stops the countdown: the screen stays until the user leaves it.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNull(next());

        // Closing the ad starts MainActivity with needShowNoAdKey set to true.
        guide.findViewById(R.id.ad_delete).performClick();
        Intent main = next();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra(NoAdDialogManager.needShowNoAdKey, false));
    }

    @Test
    public void removeAdsFromTheDrawerListsThePeriodsAndAPurchaseEndsUnpaid() throws Exception {
        PrivacyAgreement.setPrivacyAgreed();
        // Ten seconds lets the launcher screen finish its wait and start the next screen, which is
        // then opened as the home screen.
        open(launcher(), 10);
        Activity main = open(next(), 1);
        // The menu button opens the drawer, and its ad_free entry starts the no-ads screen.
        main.findViewById(R.id.iv_main_action_bar_menu).performClick();
        main.findViewById(R.id.ad_free).performClick();
        Activity noAd = open(next(), 1);

        ListView list = noAd.findViewById(R.id.list);
        // The list has five rows. Row 1 is the twelve-month period, priced per month.
        assertEquals(5, list.getAdapter().getCount());
        View yearly = list.getAdapter().getView(1, null, list);
        assertEquals("12 months", ((TextView) yearly.findViewById(R.id.data)).getText().toString());
        assertEquals("$0.99/month", ((TextView) yearly.findViewById(R.id.price)).getText().toString());

        // Registering only now means removedEvents holds nothing but what the purchase attempt
        // posts.
        EventBus.getDefault().register(this);
        list.performItemClick(yearly, 1, list.getAdapter().getItemId(1));
        // Polls up to 100 times, 50 ms apart (about five seconds), running main-looper tasks on
        // each pass. The bound makes a missing billing answer fail the assertion below instead of
        // hanging the test.
        for (int i = 0; i < 100 && !storeAnswered(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The pay server's stand-in took the order (j005, unpaid); the billing stand-in refused it,
        // for which the code shows no message.
        assertTrue(uploaded("j005||myfile_adsfree_yearly_test||0"));
        // Repeated after the loop so the test fails if the loop ran out before the answer arrived.
        assertTrue(storeAnswered());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(removedEvents.isEmpty());
        assertFalse(TheApplication.adsRemoved);
        assertFalse(GooglePayManager.getInstance().isCurrentPaid());
        assertFalse(noAd.isFinishing());
    }

    /**
     * True once any PayService log line reports "Billing service unavailable", the answer the
     * purchase attempt waits for.
     */
    private static boolean storeAnswered() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PayService")) {
            if (item.msg.contains("Billing service unavailable")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aSubscriptionPaidByTestHidesAdsFromTheStart() throws Exception {
        // Marks the monthly subscription as owned with true as the second argument. The rules test
        // shows that the same call with false leaves the app unpaid.
        BillingTestAccess.ownSubscription("myfile_adsfree_monthly_test", true);
        PrivacyAgreement.setPrivacyAgreed();
        // Registered before launch because the start-up status check posts the event while the
        // launcher runs.
        EventBus.getDefault().register(this);
        Activity guide = open(launcher(), 2);

        // Exactly one event: the start-up check removes ads once.
        assertEquals(1, removedEvents.size());
        assertTrue(TheApplication.adsRemoved);
        assertTrue(GooglePayManager.getInstance().isCurrentPaid());
        // The guide screen has no ad title view when ads are removed.
        assertNull(guide.findViewById(R.id.ad_title));
        Activity main = open(next(), 1);
        main.findViewById(R.id.iv_main_action_bar_menu).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.ad_free).getVisibility());
    }

    @Test
    public void closingTheLaunchAdOffersNoAdsOnTheThirdTimeOnly() throws Exception {
        PrivacyAgreement.setPrivacyAgreed();
        // Each slot holds the total count of dialogs shown so far. The count comes from
        // ShadowDialog, which keeps every dialog shown in the test, so a value that stays the same
        // means no new dialog appeared.
        int[] shown = new int[4];
        for (int i = 0; i < shown.length; i++) {
            // Each round closes the launch ad and then opens the home screen it leads to.
            open(launcher(), 1).findViewById(R.id.ad_delete).performClick();
            open(next(), 1);
            shown[i] = ShadowDialog.getShownDialogs().size();
        }
        // [0, 0, 1, 1] means the first two closes showed no dialog, the third showed one, and the
        // fourth added none.
        assertEquals("[0, 0, 1, 1]", java.util.Arrays.toString(shown));
        // The dialog with a remove button is the no-ads offer.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.remove));
    }

    @Test
    public void theStatusCheckAtStartCachesTheProductsAndRequestsAdsWhenUnpaid() throws Exception {
        // Counted before launch so the assertion below checks only for new ad requests.
        int requests = FwadApi.getRequests().size();
        // Consent is not given here, so the launcher's next screen is the privacy screen.
        open(launcher(), 1);

        assertEquals(PrivacyActivity.class.getName(), next().getComponent().getClassName());
        // The status check cached three subscription products.
        assertEquals(3, GooglePayManager.getInstance().getSubscriptionList().size());
        assertFalse(GooglePayManager.getInstance().isCurrentPaid());
        assertFalse(TheApplication.adsRemoved);
        // At least one ad request was made because the user is unpaid.
        assertTrue(FwadApi.getRequests().size() > requests);
    }

    @Test
    public void abConfigFallsBackToTheDefaultsWithoutRemoteConfig() throws Exception {
        // No remote config is available in this test, so the app must fall back to its defaults.
        open(launcher(), 1);

        DrawerConfig drawer = ABConfigManager.getInstance().getDrawerConfig();
        assertFalse(drawer.isGuideSwitch() || drawer.isLockGuideSwitch() || drawer.isAnalysisGuideSwitch());
        assertFalse(ABConfigManager.getInstance().getLockConfig().isLockScreenSwitch());
        assertNotNull(ABConfigManager.getInstance().getFlashConfig());
        assertNull(ABConfigManager.getInstance().getSceneConfig());
        assertNull(ABConfigManager.getInstance().getRecentConfig());
        // A request time greater than 0 shows the remote request was attempted and stamped even
        // though no config came back.
        assertTrue(PreferenceCache.getInstance(RuntimeEnvironment.getApplication()).getLong("key_ab_remote_request_time", 0L) > 0);
        // With the guides off, consent leads to the home screen.
        open(next(), 1).findViewById(R.id.start_btn).performClick();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void statisticsWaitForConsentThenAreSent() throws Exception {
        // Gives this test its own empty queue, so events from earlier tests can't make the
        // assertions pass.
        newStatisticsQueue();
        open(launcher(), 1);
        Activity privacy = open(next(), 1);
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "t_ads_consent_test";
        StatisticsReporter.reportStatistics(bean);
        // The event is held back because consent has not been given yet.
        assertFalse(uploaded("t_ads_consent_test"));

        privacy.findViewById(R.id.start_btn).performClick();
        // Runs the tasks queued by the consent click, which include the flush.
        ShadowLooper.idleMainLooper();
        assertTrue(uploaded("t_ads_consent_test"));
    }

    /**
     * The reporter is made once a process and flushes once, on the first consent; a new one (the
     * new process's) takes over the queue.
     */
    private static void newStatisticsQueue() throws Exception {
        Constructor<StatisticsReporter> make = StatisticsReporter.class.getDeclaredConstructor();
        make.setAccessible(true);
        Field instance = StatisticsReporter.class.getDeclaredField("instance");
        Field queue = StatisticsReporter.class.getDeclaredField("pendingUploads");
        instance.setAccessible(true);
        queue.setAccessible(true);
        ((List<?>) queue.get(instance.get(null))).clear();
        // Builds another reporter through the private constructor and points its pendingUploads at
        // the same list the static instance holds, so both reporters share one queue.
        queue.set(make.newInstance(), queue.get(instance.get(null)));
    }

    /**
     * Scans every recorded upload line and returns true on the first one that contains the text.
     */
    private static boolean uploaded(String text) {
        for (String line : StatisticsManager.getInstance(RuntimeEnvironment.getApplication()).getUploads()) {
            if (line.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theSignInAtStartIsCachedForTheNextProcess() throws Exception {
        // The start-up sign-in runs during launch and stores an access token.
        open(launcher(), 1);
        String token = AccessTokenManager.getInstance().getToken().getAccessToken();
        assertNotNull(token);

        // Clearing the singleton forces the token to come from what was saved, as in a new
        // process, rather than from memory.
        LockTestSupport.setStatic(AccessTokenManager.class, "instance", null);
        final String[] delivered = {null};
        AccountSdk.setAccountListener(new AccountListener() {
            @Override
            public void onSuccess(String accessToken) {
                delivered[0] = accessToken;
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
        // No looper is idled before this check, so the listener must have received the token while
        // setAccountListener ran.
        assertEquals(token, delivered[0]);
    }
}
