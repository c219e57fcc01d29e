/*
 * Measures wall-clock milliseconds between start and stop, or up to the current time while still
 * running.
 */
package sdk.tordavia.common;

public class StopWatch {

    private long startTime = 0;
    private long stopTime = 0;
    private boolean running = false;

    public void start() {
        this.startTime = System.currentTimeMillis();
        this.running = true;
    }

    public void stop() {
        this.stopTime = System.currentTimeMillis();
        this.running = false;
    }

    //elapsed time in milliseconds
    public long getElapsedTime() {
        long elapsed;
        if (running) {
            elapsed = (System.currentTimeMillis() - startTime);
        } else {
            // After stop, every call returns the same fixed interval until start is called again.
            elapsed = (stopTime - startTime);
        }
        return elapsed;
    }

    //elapsed time in seconds
    public long getElapsedTimeSecs() {
        long elapsed;
        if (running) {
            // Integer division truncates, so 2999 ms reports 2 seconds.
            elapsed = ((System.currentTimeMillis() - startTime) / 1000);
        } else {
            elapsed = ((stopTime - startTime) / 1000);
        }
        return elapsed;
    }


}
