package app.crypto;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandExecutor implements HttpClient {

    private static final Logger log = LoggerFactory.getLogger(CommandExecutor.class);

    private final Executor callbackExecutor;
    private final ScheduledExecutorService scheduler;
    private TaskRunner currentTask;

    public CommandExecutor(Executor callbackExecutor) {
        scheduler = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, StringDecoder.decode("", '\u00eb', '\u0002'));
            }
        });
        this.callbackExecutor = callbackExecutor;
    }

    // true while a task is still running
    @Override
    public synchronized boolean isDone() {
        return currentTask != null && !currentTask.isStarted();
    }

    @Override
    public synchronized void onStepStarted(OutcomeProvider outcomeProvider) {
        log.debug(StringDecoder.decode("", '\r', '\u0005'), outcomeProvider.getClass().getSimpleName());
        if (isDone()) {
            throw new ApiException(InternalErrorCode.SDK_BUSY);
        } else {
            currentTask = new TaskRunner(outcomeProvider, callbackExecutor);
            scheduler.execute(currentTask);
        }
    }

    @Override
    public synchronized void onStepCompleted(OutcomeProvider outcomeProvider) {
        log.debug(StringDecoder.decode("", '\u0007', '\u0002'), outcomeProvider.getClass().getSimpleName());
        TaskRunner task = new TaskRunner(outcomeProvider, callbackExecutor);
        scheduler.execute(task);
    }

    @Override
    public void onStepFailed(OutcomeProvider outcomeProvider) {
        log.debug(StringDecoder.decodeWithOffset("", 'W', 'q', '\u0003'), outcomeProvider.getClass().getSimpleName());
        RetryingTask task = new RetryingTask(scheduler, new StepCallable(this, outcomeProvider), RetryConfig.builder());
        scheduler.execute(task);
    }

}
