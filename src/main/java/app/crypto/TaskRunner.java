/*
 * Runs a job once: run asks the job for its outcome, hands it to the executor inside a
 * TaskRunnable and then drops the job reference.
 */
package app.crypto;

import java.util.concurrent.Executor;

public class TaskRunner implements Runnable {

    private final Executor executor;
    private OutcomeProvider job;
    private boolean started = false;

    public TaskRunner(OutcomeProvider job, Executor executor) {
        this.job = job;
        this.executor = executor;
    }

    @Override
    public void run() {
        // A second call throws IllegalStateException.
        if (started) {
            throw new IllegalStateException(StringDecoder.decodeTriple("",
                    (char) 132, (char) 14, (char) 0));
        }
        OutcomeResult outcome = job.createOutcome();
        // Set only after createOutcome returns, so if that throws the runner is not marked
        // started.
        started = true;
        executor.execute(new TaskRunnable(outcome));
        job = null;
    }

    public boolean isStarted() {
        return started;
    }
}
