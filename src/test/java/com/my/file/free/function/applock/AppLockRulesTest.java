/*
 * Checks the rules beneath the screen flows: how PatternView turns a drag into cells, how the
 * password setup tip reacts to short and mismatched patterns, when AppLockRules asks for a lock
 * again, and which installed apps LockerStore offers and marks as locked. setUp clears the default
 * event bus and only the four singletons these tests use.
 */
package com.my.file.free.function.applock;

import static com.my.file.free.function.applock.LockTestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.function.applock.activity.PsdSettingActivity;
import com.my.file.free.function.applock.manager.AppLockRules;
import com.my.file.free.function.applock.model.bean.LockerItem;
import com.my.file.free.function.applock.view.PatternView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import unnamed.LockManager;
import unnamed.LockerDao;
import unnamed.LockerStore;
import unnamed.PreferenceCache;

/**
 * The rules under the app-lock jobs: how a drawn pattern is read, when a pattern is accepted,
 * when an unlocked app is locked again, and which apps can be locked.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockRulesTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        resetProcessState(PreferenceCache.class, LockManager.class, LockerDao.class, AppLockRules.class);
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void patternTakesTheCellItJumpsOverAndEachCellOnce() {
        PsdSettingActivity activity = Robolectric.buildActivity(PsdSettingActivity.class).setup().get();
        idle();
        PatternView grid = (PatternView) activity.findViewById(R.id.psd_setting_pattern);
        // A generic one-element array so the listener can hand the detected pattern back to the
        // test.
        final List<PatternView.Cell>[] seen = new List[1];
        grid.setOnPatternListener(new PatternView.PatternListener() {
            public void onPatternStart() { }
            public void onPatternCleared() { }
            public void onPatternCellAdded(List<PatternView.Cell> p) { }
            public void onPatternDetected(List<PatternView.Cell> p) { seen[0] = p; }
        });
        // Top-left to bottom-right crosses the centre; passing the centre again adds nothing.
        drawPattern(grid, 0, 0, 2, 2, 1, 1, 2, 1);
        // Four cells, not five: the jump from (0,0) to (2,2) adds (1,1), the later move onto (1,1)
        // adds nothing, and (2,1) ends it.
        assertEquals("[(row=0,clmn=0), (row=1,clmn=1), (row=2,clmn=2), (row=2,clmn=1)]", seen[0].toString());
    }

    @Test
    public void patternSetupRejectsShortAndMismatchedPatterns() {
        PsdSettingActivity activity = Robolectric.buildActivity(PsdSettingActivity.class).setup().get();
        idle();
        PatternView grid = (PatternView) activity.findViewById(R.id.psd_setting_pattern);
        TextView tip = (TextView) activity.findViewById(R.id.psd_setting_tip);
        // Three cells are too short; the following 1100 ms idle lets the grid clear before the
        // next draw.
        drawPattern(grid, 0, 0, 0, 1, 0, 2);
        assertEquals(context.getString(R.string.psd_setting_too_short), tip.getText().toString());
        idle(1100);
        // A four-cell pattern is accepted as the first draw and asks for a repeat.
        drawPattern(grid, 0, 0, 0, 1, 0, 2, 1, 2);
        idle();
        assertEquals(context.getString(R.string.psd_setting_draw_again), tip.getText().toString());
        // A different four-cell pattern as the repeat gives the mismatch tip, and the question
        // panel stays GONE.
        drawPattern(grid, 2, 0, 2, 1, 2, 2, 1, 2);
        assertEquals(context.getString(R.string.psd_setting_mismatch), tip.getText().toString());
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.psd_setting_question_panel).getVisibility());
    }

    @Test
    public void unlockedAppStaysOpenUntilScreenOffOnlyWhenLockOnLeaveIsOff() {
        AppLockRules rules = AppLockRules.getInstance();
        rules.onUnlocked("com.example.alpha");
        // With lock on leave on, the default, a recent unlock does not spare the app.
        assertTrue("lock on leave (default) locks every time", rules.shouldLock("com.example.alpha"));

        LockManager.getInstance().setLockOnLeave(false);
        // With lock on leave off only the unlocked app is spared, and beta, never unlocked, still
        // locks.
        assertFalse(rules.shouldLock("com.example.alpha"));
        assertTrue(rules.shouldLock("com.example.beta"));
        // Screen off ends the spared state, so alpha locks again after the broadcast is handled.
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertTrue(rules.shouldLock("com.example.alpha"));
    }

    @Test
    public void lockableAppsAreOnePerPackageWithoutThisAppAndMarkTheLockedOnes() {
        installLauncherApp("com.example.alpha", "Alpha");
        installLauncherApp("com.example.beta", "Beta");
        // This app's own package is installed too but must not be offered, so exactly two items
        // remain.
        installLauncherApp(context.getPackageName(), "Self");
        LockerStore store = new LockerStore(context);
        List<LockerItem> all = store.getLockerGroup().getItems();
        assertEquals(2, all.size());
        assertTrue(store.getLockerItems().isEmpty());
        assertFalse(store.isAnyLocked());

        store.lockPackage("com.example.beta");
        // Locking the same package twice must store a single locked component.
        store.lockPackage("com.example.beta");
        assertEquals(1, LockerDao.getInstance().getLockedComponents().size());
        for (LockerItem item : store.getLockerGroup().getItems()) {
            // Each item's checked flag must match whether its package is the locked one.
            assertEquals("com.example.beta".equals(item.getPackageName()), item.checked);
        }
        store.unlockItems(store.getLockerItems().toArray(new LockerItem[0]));
        assertFalse(store.isAnyLocked());
    }
}
