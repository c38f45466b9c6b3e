package app.crypto;

import java.util.concurrent.Callable;

import app.crypto.usssuu;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Выполняет шаг или возвращает EMPTY_RESULT, если handler завершён.
 */
public class StepCallable implements Callable<RetryingTask.TaskResult> {
    private static final Logger LOG = LoggerFactory.getLogger(StepCallable.class);

    private final HttpClient handler;
    private final OutcomeProvider step;

    public StepCallable(HttpClient handler, OutcomeProvider step) {
        this.handler = handler;
        this.step = step;
    }

    @Override public RetryingTask.TaskResult call() throws Exception {
        if (!handler.isDone()) {
            LOG.debug(usssuu.b0410АА04100410АА("", '\u0082', '^', '\u0003'), step.getClass().getSimpleName());
            OutcomeResult r = step.createOutcome();
            return new RetryingTask.TaskResult(true, r);
        } else {
            LOG.debug(usssuu.b0410АА04100410АА("", '\u0003', '`', '\u0003'));
            return RetryingTask.EMPTY_RESULT;
        }
    }
}
