package app.crypto;

/**
 * Единый контракт для «обработчика» (handler).
 */
public interface HttpClient {

    /**
     * Признак окончания работы handler‑а. Если {@code true} – дальше ничего
     * делать не нужно.
     */
    boolean isDone();

    void onStepStarted(OutcomeProvider provider);

    void onStepCompleted(OutcomeProvider provider);

    void onStepFailed(OutcomeProvider provider);
}
