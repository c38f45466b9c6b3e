package app.crypto;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetryingTask extends FutureTask<RetryingTask.TaskResult> {
    private static final Logger log = LoggerFactory.getLogger(RetryingTask.class);
    private final ScheduledExecutorService scheduler;
    private final RetryConfig policy;
    private int attempts = 0;
    private int delay;
    private final Callable<RetryingTask.TaskResult> task;
    public static final RetryingTask.TaskResult EMPTY_RESULT = new RetryingTask.TaskResult(false, null);

    public RetryingTask(ScheduledExecutorService scheduler, Callable<RetryingTask.TaskResult> task, RetryConfig policy) {
        super(task);
        this.task = task;
        this.scheduler = scheduler;
        this.policy = policy;
        this.delay = policy.getTimeout();
    }

    private void scheduleRetry() {
        this.scheduler.schedule(this, (long) this.delay, this.policy.getTimeUnit());
        this.delay *= this.policy.getMaxRetries();
    }

    private void notifyResult(OutcomeResult result) {
        if (result != null) {
            this.scheduler.execute(new TaskRunnable(result));
        }
    }

    @Override
    public void run() {
        RetryingTask.TaskResult result = EMPTY_RESULT;

        try {
            result = this.task.call();
        } catch (Exception e) {
            log.warn(StringDecoder.decodeSimple("", '\u00b9', '\u0002'), e);
        }

        if (!result.success) {
            ++this.attempts;
            if (this.attempts > this.policy.getRetryDelay()) {
                log.warn(StringDecoder.decodeSimple("", '\u000b', '\u0004'), this.policy.getRetryDelay());
                this.notifyResult(result.callback);
            } else {
                log.debug(StringDecoder.decodeTriple("", '\u0090', '\u0002', '\u0000'), this.attempts);
                this.scheduleRetry();
            }
        } else {
            this.notifyResult(result.callback);
            this.set(result);
        }

    }

    public static class TaskResult {
        public final boolean success;
        public final OutcomeResult callback;

        public TaskResult(boolean success, OutcomeResult callback) {
            this.success = success;
            this.callback = callback;
        }
    }
}
