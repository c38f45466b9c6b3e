/*
 * Posts itself to a TaskExecutor after a delay and, when run while still marked scheduled, hands
 * the stored value to a CallbackTarget. Each schedule variant records a value, sets the flag and
 * posts this object. Cancel clears the flag and removes the task, so a run that still fires
 * afterwards delivers nothing.
 */
package app.crypto;

public class DelayedCallback<TCallbackObject> implements Runnable {
    private final CallbackTarget<TCallbackObject> handler;
    private final TaskExecutor scheduler;
    private final long delayMillis;
    private final boolean repeating;
    /**
     * Value from the latest schedule call; scheduleDefault and scheduleAfter store null.
     */
    private TCallbackObject pendingValue;
    private boolean scheduled;

    public DelayedCallback(TaskExecutor scheduler, CallbackTarget<TCallbackObject> handler, long delayMillis) {
        this(scheduler, handler, delayMillis, false);
    }

    public DelayedCallback(TaskExecutor scheduler, CallbackTarget<TCallbackObject> handler, long delayMillis, boolean repeating) {
        this.scheduler = scheduler;
        this.delayMillis = delayMillis;
        this.handler = handler;
        this.repeating = repeating;
        this.scheduled = false;
    }

    public void run() {
        if (this.scheduled) {
            this.handler.deliver(this.pendingValue);
            if (!this.repeating) {
                this.scheduler.putTaskWithTimeout(this, this.delayMillis);
                this.scheduled = true;
            } else {
                this.scheduled = false;
            }
        }

    }

    /**
     * Overwrites any pending value; this method does not remove an earlier post of this object, so
     * an earlier post can still run and deliver the new value.
     */
    public void schedule(TCallbackObject value, long delay) {
        this.pendingValue = value;
        this.scheduled = true;
        this.scheduler.putTaskWithTimeout(this, delay);
    }

    public void scheduleValue(TCallbackObject value) {
        this.schedule(value, this.delayMillis);
    }

    public void scheduleDefault() {
        this.schedule((TCallbackObject) null, this.delayMillis);
    }

    public void scheduleAfter(long delay) {
        this.schedule((TCallbackObject) null, delay);
    }

    public void cancel() {
        this.scheduled = false;
        this.scheduler.removeTask(this);
    }

    public boolean isScheduled() {
        return this.scheduled;
    }

    public long getDelayMillis() {
        return this.delayMillis;
    }
}
