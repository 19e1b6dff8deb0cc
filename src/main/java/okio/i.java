/*
 * Wraps another Timeout and forwards each overridden setting, query and check to it. The wrapped
 * timeout can be swapped later through the one-argument a method without replacing the wrapper, so
 * code holding the wrapper follows the new delegate.
 */
package okio;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class i extends Timeout {
    /**
     * Receives every forwarded call; it is never null, because both the constructor and the setter
     * reject null.
     */
    private Timeout a;

    public i(Timeout delegate) {
        if (delegate == null) {
            throw new IllegalArgumentException("delegate == null");
        } else {
            this.a = delegate;
        }
    }

    public final Timeout a() {
        return this.a;
    }

    /**
     * Replaces the delegate and returns this wrapper for chaining. Values set on the old delegate
     * are not copied over, so later calls see only the new delegate's state.
     */
    public final i a(Timeout delegate) {
        if (delegate == null) {
            throw new IllegalArgumentException("delegate == null");
        } else {
            this.a = delegate;
            return this;
        }
    }

    @Override
    public Timeout timeout(long timeout, TimeUnit unit) {
        return this.a.timeout(timeout, unit);
    }

    @Override
    public long y_() {
        return this.a.y_();
    }

    @Override
    public boolean hasDeadline() {
        return this.a.hasDeadline();
    }

    @Override
    public long d() {
        return this.a.d();
    }

    @Override
    public Timeout deadlineNanoTime(long deadlineNanoTime) {
        return this.a.deadlineNanoTime(deadlineNanoTime);
    }

    @Override
    public Timeout A_() {
        return this.a.A_();
    }

    @Override
    public Timeout f() {
        return this.a.f();
    }

    @Override
    public void throwIfReached() throws IOException {
        this.a.throwIfReached();
    }
}
