package com.my.file.free.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cpcphone.abtestcenter.AbtestCenterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.PreferenceCache;

/**
 * The start: launches the manifest's launcher activity (the application is the manifest's
 * TheApplication, made by Robolectric), follows every screen it opens to the one it settles on,
 * prints that screen's views (id, class, text) and saves it as a PNG (-Dstart.png, default
 * target/start.png). -Dstart.click=id[,id...] taps views by id name on the settled screen, one
 * after the other, following each time (e.g. start_btn: consent on the privacy screen).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The remote config's file (-Dkey_ab_config_file) is handed on to the app's setting.
        String abConfig = System.getProperty(AbtestCenterService.KEY_CONFIG_FILE);
        if (abConfig != null) {
            PreferenceCache.getInstance(RuntimeEnvironment.getApplication()).putString(AbtestCenterService.KEY_CONFIG_FILE, abConfig);
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(pkg, launcher.activityInfo.name);
        Activity screen = follow(launch);
        String clicks = System.getProperty("start.click", "");
        for (String name : clicks.split(",")) {
            if (name.trim().isEmpty()) {
                continue;
            }
            int id = screen.getResources().getIdentifier(name.trim(), "id", pkg);
            System.out.println("start: tap " + name.trim());
            screen.findViewById(id).performClick();
            Activity next = follow(null);
            if (next != null) {
                screen = next;
            }
        }
        print(screen);
        save(screen, new File(System.getProperty("start.png", "target/start.png")));
    }

    /**
     * Starts the given intent (or the next one the app started) and each screen it starts in
     * turn, letting the clock run 3 s on each; returns the last screen still open.
     */
    private static Activity follow(Intent intent) throws Exception {
        Activity current = null;
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("start: " + type.getName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
            if (!activity.isFinishing() || current == null) {
                current = activity;
            }
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return current;
    }

    private static void print(Activity activity) {
        System.out.println("start: settled on " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception ignored) {
                // An id made in code has no name.
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static void save(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: saved " + png.getAbsolutePath() + " (" + width + "x" + height + ")");
    }
}
