package com.assaabloy.seos.access;

import com.assaabloy.seos.access.domain.KeyNumber;

/**
 * Parameters of an AKE in terminal mode: a terminal session authenticates against a card through
 * a second connection, the card connection.
 */
public class TerminalAkeParameters {

    private final SeosConnection cardSeosConnection;
    private final SessionParameters cardSessionParameters;
    private final KeyNumber cardKeyNumber;
    private final boolean cardGlobalKey;
    private final KeyNumber terminalKeyNumber;
    private final boolean terminalGlobalKey;
    private Session terminalSession;

    public TerminalAkeParameters(SeosConnection cardSeosConnection, SessionParameters cardSessionParameters,
                                 KeyNumber cardKeyNumber, boolean cardGlobalKey,
                                 KeyNumber terminalKeyNumber, boolean terminalGlobalKey) {
        this.cardSeosConnection = cardSeosConnection;
        this.cardSessionParameters = cardSessionParameters;
        this.cardKeyNumber = cardKeyNumber;
        this.cardGlobalKey = cardGlobalKey;
        this.terminalKeyNumber = terminalKeyNumber;
        this.terminalGlobalKey = terminalGlobalKey;
    }

    public SeosConnection getCardSeosConnection() {
        return cardSeosConnection;
    }

    public SessionParameters getCardSessionParameters() {
        return cardSessionParameters;
    }

    public KeyNumber getCardKeyNumber() {
        return cardKeyNumber;
    }

    public boolean getCardGlobalKey() {
        return cardGlobalKey;
    }

    public KeyNumber getTerminalKeyNumber() {
        return terminalKeyNumber;
    }

    public boolean getTerminalGlobalKey() {
        return terminalGlobalKey;
    }

    public Session getTerminalSession() {
        return terminalSession;
    }

    public void setTerminalSession(Session terminalSession) {
        this.terminalSession = terminalSession;
    }
}
