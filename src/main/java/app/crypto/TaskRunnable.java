/*
 * Adapts an OutcomeResult to Runnable; run simply calls its execute method.
 */
package app.crypto;

public class TaskRunnable implements Runnable {
    private final OutcomeResult task;
    public TaskRunnable(OutcomeResult task) { this.task = task; }
    @Override public void run() {
        task.execute();
    }
}
