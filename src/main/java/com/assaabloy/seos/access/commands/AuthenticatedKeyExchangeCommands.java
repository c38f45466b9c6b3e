package com.assaabloy.seos.access.commands;

import app.crypto.SecureChannel;

import com.assaabloy.seos.access.auth.AsymmetricAuthenticationKeyset;
import com.assaabloy.seos.access.domain.KeyNumber;

public class AuthenticatedKeyExchangeCommands {

    public static class NoTerminalPrivacy {

        /**
         * Authenticated Key Exchange (AKE) between the terminal and the card without terminal privacy.
         *
         * @param ake      which asymmetric authentication keyset to use
         * @param extended passed on to the AKE command
         */
        public static Command<SecureChannel> command(AsymmetricAuthenticationKeyset ake, boolean extended) {
            return new AkeCommand(ake, extended);
        }
    }

    public static class TerminalPrivacy {

        /**
         * First part of an Authenticated Key Exchange (AKE) with terminal privacy: the ephemeral exchange.
         *
         * @param ake      which asymmetric authentication keyset to use
         * @param extended passed on to the AKE command
         */
        public static Command<byte[]> ephemeralExchange(AsymmetricAuthenticationKeyset ake, boolean extended) {
            return new AkeWithPrivacyEphemeralExchange(ake, extended);
        }

        /**
         * Second part of an Authenticated Key Exchange (AKE) with terminal privacy: the certificate exchange.
         *
         * @param ake                       which asymmetric authentication keyset to use
         * @param extended                  passed on to the AKE command
         * @param certContainerCollectedIfd data returned by the previous step
         */
        public static Command<SecureChannel> certificateExchange(AsymmetricAuthenticationKeyset ake, boolean extended, byte[] certContainerCollectedIfd) {
            return new AkeWithPrivacyCertificateExchange(ake, extended, certContainerCollectedIfd);
        }
    }

    /**
     * Authenticated Key Exchange where the application forwards the exchanged data between the terminal and the card.
     */
    public static class ReverseTerminalPrivacy {

        /**
         * Requests the ephemeral exchange data from the terminal.
         */
        public static Command<byte[]> terminalEphemeralExchangeRequest(KeyNumber keyNumber, boolean extended) {
            return new AkeInTerminalModeEphemeralExchangeToTerminal(keyNumber, extended);
        }

        /**
         * Forwards the terminal's ephemeral exchange data to the card.
         *
         * @param klientGeneralAuthenticateResponse what {@link #terminalEphemeralExchangeRequest}'s call returned
         */
        public static Command<byte[]> cardEphemeralExchangeForward(byte[] klientGeneralAuthenticateResponse, KeyNumber asymKey, boolean extended) {
            return new AkeInTerminalModeEphemeralExchangeToCard(klientGeneralAuthenticateResponse, asymKey, extended);
        }

        /**
         * Sends the card's data to the terminal and requests the terminal's certificate exchange data.
         */
        public static Command<byte[]> terminalCertificateExchangeRequest(byte[] klientContainerCollected, KeyNumber asymKey, boolean extended) {
            return new AkeInTerminalModeCertificateExchangeToTerminal(klientContainerCollected, asymKey, extended);
        }

        /**
         * Forwards the terminal's certificate exchange data to the card.
         */
        public static Command<byte[]> cardCertificateExchangeForward(byte[] klientContainerClient, KeyNumber asymKey, boolean extended) {
            return new AkeInTerminalModeCertificateExchangeToCard(klientContainerClient, asymKey, extended);
        }

        /**
         * Sends the card's final data to the terminal and requests the session crypto.
         */
        public static Command<SecureChannel> terminalSessionCryptoRequest(byte[] klientContainerClient, KeyNumber asymKey, boolean extended) {
            return new AkeInTerminalModeSessionCrypto(klientContainerClient, asymKey, extended);
        }
    }

}
