/*
 * Thread factory that wraps the platform default factory and renames each thread with a prefix
 * chosen by the constructor, followed by a counter starting at 1. The no-arg constructor yields
 * "gads-1", "gads-2" and so on, while the billing-client constructor yields "PlayBillingLibrary-1"
 * onward.
 */
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory2 implements ThreadFactory {
    /**
     * Each factory instance has its own counter, so two factories both start numbering at 1.
     */
    public final AtomicInteger counter;
    public final ThreadFactory delegate;
    public final byte mode;

    public NamedThreadFactory2() {
        this.mode = 0;
        this.delegate = Executors.defaultThreadFactory();
        this.counter = new AtomicInteger(1);
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (this.mode) {
            case 0:
                Thread newThread = this.delegate.newThread(runnable);
                // getAndIncrement keeps each number unique even when threads are created
                // concurrently.
                int threadNumber = this.counter.getAndIncrement();
                // The capacity is the digit count plus 5 for the "gads-" prefix; for example,
                // thread 12 needs 2 + 5 = 7 characters.
                StringBuilder sb = new StringBuilder(String.valueOf(threadNumber).length() + 5);
                sb.append("gads-");
                sb.append(threadNumber);
                newThread.setName(sb.toString());
                return newThread;
            default:
                Thread newThread2 = this.delegate.newThread(runnable);
                StringBuilder sb2 = new StringBuilder("PlayBillingLibrary-");
                sb2.append(this.counter.getAndIncrement());
                newThread2.setName(sb2.toString());
                return newThread2;
        }
    }

    public NamedThreadFactory2(com.android.billingclient.api.a client) {
        this.mode = 1;
        this.delegate = Executors.defaultThreadFactory();
        this.counter = new AtomicInteger(1);
    }
}
