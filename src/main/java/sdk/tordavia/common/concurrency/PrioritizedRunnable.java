/*
 * Wraps a task so that the running thread first sets its Android thread priority to the factory's
 * value and then runs the task.
 */
package sdk.tordavia.common.concurrency;

final class PrioritizedRunnable implements Runnable {
    private PrioritizedThreadFactory factory;
    private Runnable runnable;

    PrioritizedRunnable(PrioritizedThreadFactory factory, Runnable r) {
        this.factory = factory;
        this.runnable = r;
    }

    public final void run() {
        android.os.Process.setThreadPriority(this.factory.priority);
        this.runnable.run();
    }
}
