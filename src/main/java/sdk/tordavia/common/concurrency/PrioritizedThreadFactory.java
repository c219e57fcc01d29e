/*
 * Makes threads whose runnable is wrapped in PrioritizedRunnable, so the priority takes effect
 * when the thread starts running; the name shows it, e.g. "Prioritized Thread prio 10".
 */
package sdk.tordavia.common.concurrency;

import java.util.concurrent.ThreadFactory;

public class PrioritizedThreadFactory implements ThreadFactory {
    final int priority;

    public PrioritizedThreadFactory(int priority) {
        this.priority = priority;
    }

    public Thread newThread(Runnable r) {
        Runnable wrapperRunnable = new PrioritizedRunnable(this, r);
        return new Thread(wrapperRunnable, "Prioritized Thread prio " + this.priority);
    }
}
