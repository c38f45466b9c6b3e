/*
 * Single-method interface that builds an OutcomeResult on request.
 */
package app.crypto;

public interface OutcomeProvider {
    OutcomeResult createOutcome();
}
