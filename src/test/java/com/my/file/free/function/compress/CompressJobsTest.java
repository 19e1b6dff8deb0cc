/*
 * Exercises image compression in two ways. The first runs through the app's pages, from the
 * compression list to the detail page that writes the result. The second calls CompressTask
 * directly, with chosen qualities and with a source that is not an image. Test JPEGs are written
 * by MediaTestSupport, and each asynchronous result is polled with waitFor until it appears.
 */
package com.my.file.free.function.compress;

import android.content.Intent;

import com.my.file.free.R;
import com.my.file.free.function.compress.bean.CompressResultBean;
import com.my.file.free.globaldata.GlobalFileManager;
import com.my.file.free.globaldata.bean.BaseDataBean;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.CompressCallback;
import unnamed.CompressTask;

import static com.my.file.free.function.MediaTestSupport.jpeg;
import static com.my.file.free.function.MediaTestSupport.root;
import static com.my.file.free.function.MediaTestSupport.startApp;
import static com.my.file.free.function.MediaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Image compression from the app's start on two JPEGs the test made.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompressJobsTest {

    @Test
    public void pickedPictureIsCompressedToASmallerCopy() throws Exception {
        // Two JPEGs are made and the app is started on both, but only one.jpg is selected later.
        final File photo = jpeg(new File(root(), "DCIM/Camera/one.jpg"), 300);
        File other = jpeg(new File(root(), "DCIM/Camera/two.jpg"), 200);
        startApp(photo, other);
        // The home screen has the image groups loaded by the time the compression page opens.
        GlobalFileManager.getInstance().loadGroupAsync(1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GlobalFileManager.getInstance().getImageGroups() != null;
            }
        });
        CompressListActivity list = Robolectric.buildActivity(CompressListActivity.class).setup().get();
        // Only the bean whose fullPath equals one.jpg's File.getPath is selected, so both sides
        // must build the path the same way.
        for (BaseDataBean bean : GlobalFileManager.getInstance().getAllImageChildren()) {
            if (bean.fullPath.equals(photo.getPath())) {
                CompressSelectionManager.getInstance().select(bean);
            }
        }
        // The ll button must open CompressTwoDetailActivity, whose tv_compress button in turn
        // starts the detail page built from its intent.
        list.findViewById(R.id.ll).performClick();
        Intent preview = shadowOf(list).getNextStartedActivity();
        assertEquals(CompressTwoDetailActivity.class.getName(), preview.getComponent().getClassName());
        CompressTwoDetailActivity two = Robolectric.buildActivity(CompressTwoDetailActivity.class, preview).setup().get();
        two.findViewById(R.id.tv_compress).performClick();
        Intent detail = shadowOf(two).getNextStartedActivity();
        // visible() makes the detail page visible on top of setting it up.
        Robolectric.buildActivity(CompreessDetailActivity.class, detail).setup().visible().get();
        // The expected output path comes from a result bean for the same source. The wait ends
        // once that file exists and is non-empty, and it must then be smaller than the source.
        final File target = new File(new CompressResultBean(photo.getPath(), 0).getTarget());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return target.exists() && target.length() > 0;
            }
        });
        assertTrue(target.length() < photo.length());
    }

    @Test
    public void lowerQualityGivesASmallerFileAndABadSourceAnError() throws Exception {
        File photo = jpeg(new File(root(), "DCIM/q.jpg"), 200);
        final long[] sizes = new long[2];
        final Throwable[] error = new Throwable[1];
        int i = 0;
        // Quality 90 goes into slot 0 and quality 25 into slot 1, each with its own output file
        // such as out90.jpg, so sizes[1] < sizes[0] means the lower quality gave a smaller file.
        for (int quality : new int[]{90, 25}) {
            final int slot = i++;
            final CompressResultBean bean = new CompressResultBean(photo.getPath(), quality, slot);
            bean.setTarget(new File(root(), "out" + quality + ".jpg").getPath());
            CompressTask task = new CompressTask(bean, new CompressCallback() {
                @Override
                public void onComplete() {
                }

                @Override
                public void onResult(String path) {
                    sizes[slot] = new File(path).length();
                }

                @Override
                public void onError(Throwable throwable, String path) {
                    error[0] = throwable;
                }
            });
            // start() is called before run() for every task here; run() executes on the test
            // thread, and the wait then polls for either callback.
            task.start();
            task.run();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return sizes[slot] > 0 || error[0] != null;
                }
            });
        }
        // The message carries any error and both sizes, for example "error null sizes 5120/1800",
        // so a failure shows which side went wrong.
        assertTrue("error " + error[0] + " sizes " + sizes[0] + "/" + sizes[1], sizes[1] < sizes[0]);
        File notAPicture = new File(root(), "DCIM/bad.jpg");
        // The four ASCII bytes of "text" under a .jpg name make a source that cannot be decoded;
        // the test passes only once onError has set error[0].
        com.my.file.free.function.MediaTestSupport.write(notAPicture, "text".getBytes());
        CompressTask bad = new CompressTask(new CompressResultBean(notAPicture.getPath(), 50, 0), new CompressCallback() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onResult(String path) {
            }

            @Override
            public void onError(Throwable throwable, String path) {
                error[0] = throwable;
            }
        });
        bad.start();
        bad.run();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return error[0] != null;
            }
        });
    }
}
