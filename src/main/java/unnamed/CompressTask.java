/*
 * Compresses one image from a result bean's source to its target at the bean's quality, and
 * forwards the compressor's callbacks to a CompressCallback. The running flag and the callback are
 * static, so every task shares them. Constructing a task clears the flag and replaces the
 * callback, and start() must be called after construction and before run() for any work to happen.
 * stop() mutes the callbacks of compressions already launched.
 */
package unnamed;

import com.my.file.free.TheApplication;
import com.my.file.free.function.compress.bean.CompressResultBean;

import me.xiaosai.imagecompress.ImageCompressor;

public class CompressTask implements Runnable {
    public CompressResultBean resultBean;
    /**
     * Volatile because start(), stop() and run() may execute on different threads.
     */
    public static volatile boolean running = false;
    private static CompressCallback callback;

    public CompressTask(CompressResultBean resultBean, CompressCallback callback) {
        this.resultBean = resultBean;
        CompressTask.callback = callback;
        running = false;
    }
    @Override
    public void run() {

        // When the task has not been started, run() returns without compressing anything.
        if (running) {
            ImageCompressor
                    .with(TheApplication.getAppContext())
                    .load(resultBean.getSource())
                    .setTarget(resultBean.getTarget())
                    .setQuality(resultBean.getQuality())
                    .setCompressListener(new ImageCompressor.CompressListener() {
                        @Override
                        public void onComplete() {
                            // Checked again inside each callback, so results that arrive after
                            // stop() are dropped.
                            if (running) {
                                callback.onComplete();
                            }
                        }

                        @Override
                        public void onResult(String path) {
                            if (running) {
                                callback.onResult(path);
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            if (running) {
                                callback.onError(throwable, resultBean.getSource());
                            }
                        }
                    })
                    .launch();
        }

    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }
}
