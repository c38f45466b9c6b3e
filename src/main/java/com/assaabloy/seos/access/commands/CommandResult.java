/*
 * Wraps the outcome of a card command: the status word, an optional parsed response and an
 * optional hex string. Success or failure is fixed at construction from the status word alone, so
 * a result that carries data can still be FAILED.
 */
package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.StatusWord;

public class CommandResult<T> {

    private final Status status;
    private final StatusWord statusWord;
    private T responseData;
    private String resultHex;

    public enum Status {
        SUCCESS, FAILED
    }

    public CommandResult(StatusWord statusWord) {
        this(statusWord, null);
    }

    public CommandResult(StatusWord statusWord, T responseData) {
        this.statusWord = statusWord;
        this.status = statusFromStatusWord(statusWord);
        this.responseData = responseData;
    }

    public CommandResult(StatusWord statusWord, T responseData, String resultHex) {
        this(statusWord, responseData);
        this.resultHex = resultHex;
    }

    public Status status() {
        return status;
    }

    public StatusWord statusWord() {
        return statusWord;
    }

    public boolean hasResponseData() {
        return responseData != null;
    }

    public T responseData() {
        return responseData;
    }

    public String toHex() { return resultHex; }

    /**
     * Any status word other than NO_ERROR, including null, maps to FAILED. Calling equals on the
     * constant means a null word gives FAILED rather than throwing.
     */
    private static Status statusFromStatusWord(StatusWord statusWord) {
        return StatusWord.NO_ERROR.equals(statusWord) ? Status.SUCCESS : Status.FAILED;
    }

}
