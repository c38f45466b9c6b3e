package com.assaabloy.seos.access;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.crypto.AuthTemplate;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.auth.AsymmetricAuthenticationKeyset;
import com.assaabloy.seos.access.auth.DisabledPrivacyKeyset;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.commands.SeosObjects;
import com.assaabloy.seos.access.crypto.EccKeyPairBc;
import com.assaabloy.seos.access.crypto.EccKeyPairImpl;
import com.assaabloy.seos.access.crypto.EccPublicKey;
import com.assaabloy.seos.access.crypto.EccPublicKeyBc;
import com.assaabloy.seos.access.crypto.EcdsaSignature;
import com.assaabloy.seos.access.crypto.InvalidSignatureException;
import com.assaabloy.seos.access.crypto.SessionEstablishmentResult;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.domain.AkeCertificate;
import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.domain.SeosTag;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.internal.util.HexUtils;
import com.assaabloy.seos.access.util.SeosConstants;
import com.assaabloy.seos.access.util.SeosException;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The AKE challenge command, ECDSA on P-256, and the AKE script from the card's answer. The card's
 * answer is computed here from its own key pairs, with the same ECDH and key derivation on the card's side.
 */
public class AuthenticatedKeyExchangeTest {

    private static final EccKeyPairBc CARD_ROOT = new EccKeyPairBc();
    private static final EccKeyPairBc CARD_STATIC = new EccKeyPairBc();
    private static final EccKeyPairBc TERMINAL_ROOT = new EccKeyPairBc();
    private static final EccKeyPairBc TERMINAL_STATIC = new EccKeyPairBc();
    private static final EccKeyPairBc TERMINAL_EPHEMERAL = new EccKeyPairBc();
    private static final byte[] ALGORITHMS = HexUtils.toBytes("0909");
    private static final byte[] TERMINAL_CERTIFICATE = certificate(TERMINAL_STATIC, TERMINAL_ROOT);

    @Test
    public void akeChallengeCarriesTheTerminalKeys() throws Exception {
        List<ApduCommand> challenge = new AuthenticatedKeyExchange(keyset(CARD_ROOT.getPublicKey()), false)
                .generateAkeChallenge();
        assertEquals(1, challenge.size());
        ApduCommand apdu = challenge.get(0);
        assertEquals("00870103", HexUtils.toHex(apdu.getHeader()));
        AuthTemplate template = AuthTemplate.parse(apdu.getData());
        assertArrayEquals(TERMINAL_CERTIFICATE, template.getTagValue(new SeosTag(0xA0)));
        assertArrayEquals(TERMINAL_EPHEMERAL.getPublicKey().uncompressedPoint(), template.getTagValue(new SeosTag(0x81)));
    }

    @Test
    public void cardAnswerGivesTheSessionKeysTheCardDerives() throws Exception {
        EccKeyPairBc cardEphemeral = new EccKeyPairBc();
        AuthenticatedKeyExchange ake = new AuthenticatedKeyExchange(keyset(CARD_ROOT.getPublicKey()), false);
        List<ApduResult> answers = Arrays.asList(new ApduResult(HexUtils.toBytes("9000")),
                cardAnswer(cardEphemeral, CARD_ROOT));

        SeosOfflineScript script = ake.akeAuthenticatedScript(answers);

        // the card's side: ECDH of its static key with the terminal's ephemeral key, after the certificate
        byte[] cardEphemeralX = Arrays.copyOf(cardEphemeral.getX(), 8);
        byte[] terminalStaticX = Arrays.copyOf(TERMINAL_STATIC.getX(), 8);
        byte[] terminalEphemeralX = Arrays.copyOf(TERMINAL_EPHEMERAL.getX(), 8);
        SymmetricKey k2 = cardEphemeral.deriveKeys(TERMINAL_STATIC.getPublicKey().uncompressedPoint(),
                concat(ALGORITHMS, terminalStaticX, cardEphemeralX), (byte) 2).get((byte) 2);
        Map<Byte, SymmetricKey> sessionKeys = CARD_STATIC.deriveKeys(TERMINAL_EPHEMERAL.getPublicKey().uncompressedPoint(),
                concat(ALGORITHMS, terminalStaticX, cardEphemeralX, terminalEphemeralX, k2.cmac(new byte[1])),
                (byte) 4, (byte) 6);
        byte[] transcript = sessionKeys.get((byte) 6).cmac(concat(ALGORITHMS, terminalStaticX, cardEphemeralX,
                terminalEphemeralX, SeosConstants.getSeosRootOid()));

        SessionEstablishmentResult established = script.sessionKeys();
        assertArrayEquals(sessionKeys.get((byte) 4).getBytes(), established.derivationResult().encryptionKey().getBytes());
        assertArrayEquals(sessionKeys.get((byte) 6).getBytes(), established.derivationResult().macKey().getBytes());
        assertArrayEquals(transcript, established.sendSequenceCounter());

        List<ApduCommand> commands = script.addScriptCommand(Commands.getSeosObject(SeosObjects.dataObject(
                new SeosTag(0x5F20)))).generateScript();
        assertEquals(1, commands.size());
        assertTrue(commands.get(0).usesSecureMessaging());
    }

    @Test
    public void failedStatusesAndAnUntrustedCardCertificateStopTheExchange() {
        AuthenticatedKeyExchange ake = new AuthenticatedKeyExchange(keyset(CARD_ROOT.getPublicKey()), false);
        ApduResult notFound = new ApduResult(HexUtils.toBytes("6A82"));
        ApduResult ok = new ApduResult(HexUtils.toBytes("9000"));

        SessionException select = assertThrows(SessionException.class,
                () -> ake.akeAuthenticatedScript(Arrays.asList(notFound, ok)));
        assertEquals(SessionException.Phase.SELECT_SEOS, select.getPhase());
        SessionException authentication = assertThrows(SessionException.class,
                () -> ake.akeAuthenticatedScript(Arrays.asList(ok, notFound)));
        assertEquals(SessionException.Phase.AUTHENTICATION, authentication.getPhase());

        // the card's certificate is signed by another root
        EccKeyPairBc otherRoot = new EccKeyPairBc();
        SeosException untrusted = assertThrows(SeosException.class,
                () -> ake.akeAuthenticatedScript(Arrays.asList(ok, cardAnswer(new EccKeyPairBc(), otherRoot))));
        assertTrue(untrusted.getCause() instanceof InvalidSignatureException);
    }

    @Test
    public void aKeysetGivenToABuilderAlreadyBuiltTurnsOnSecureMessaging() {
        SessionParameters.Builder builder = new SessionParameters.Builder()
                .setSelection(Select.selectAdf(Oid.fromDotNotation("1.3.6.1.4.1.99.1")))
                .setPrivacyKeyset(new DisabledPrivacyKeyset(KeyNumber.KEY_0));
        assertFalse(builder.build().isRequireSecureMessaging());
        builder.setAuthenticationKeyset(keyset(CARD_ROOT.getPublicKey()));
        SessionParameters withKeyset = builder.build();
        assertTrue(withKeyset.isRequireSecureMessaging());
        assertFalse(withKeyset.isSecureMessagingDisabled());
    }

    @Test
    public void certificatesNeedAPublicPointAndASignatureOfTheRoot() throws Exception {
        byte[] signed = certificate(CARD_STATIC, CARD_ROOT);
        assertArrayEquals(CARD_STATIC.getPublicKey().uncompressedPoint(),
                AkeCertificate.parse(signed, CARD_ROOT.getPublicKey()).publicPoint());

        byte[] unsigned = publicPointObject(CARD_STATIC);
        assertThrows(InvalidSignatureException.class, () -> AkeCertificate.parse(unsigned, CARD_ROOT.getPublicKey()));
        assertThrows(SeosException.class, () -> AkeCertificate.parse(HexUtils.toBytes("5F20024142")));

        // a raw signature is r | s on 32 bytes each; its ASN.1 form holds the same numbers
        EcdsaSignature signature = CARD_ROOT.getPrivateKey().sign(unsigned);
        byte[] raw = signature.encodeRaw();
        assertEquals(64, raw.length);
        EcdsaSignature decoded = EcdsaSignature.decodeAsn1(EcdsaSignature.decodeRaw(raw).encodeAsn1());
        assertEquals(signature.getR(), decoded.getR());
        assertEquals(signature.getS(), decoded.getS());
        EccPublicKey root = new EccPublicKeyBc(CARD_ROOT.getPublicKey().uncompressedPoint());
        root.verify(unsigned, decoded);
    }

    /** The card's AKE answer: its ephemeral key (81) and its certificate encrypted under K1 (80), then 9000. */
    private static ApduResult cardAnswer(EccKeyPairBc cardEphemeral, EccKeyPairBc cardRoot) {
        byte[] context = concat(ALGORITHMS, Arrays.copyOf(TERMINAL_STATIC.getX(), 8),
                Arrays.copyOf(cardEphemeral.getX(), 8));
        SymmetricKey k1 = cardEphemeral.deriveKeys(TERMINAL_STATIC.getPublicKey().uncompressedPoint(), context, (byte) 1)
                .get((byte) 1);
        byte[] encryptedCertificate = k1.encrypt(certificate(CARD_STATIC, cardRoot), new byte[16], true);
        byte[] answer = new AuthTemplate(Arrays.asList(
                new AuthTemplate.Entry(AuthTemplate.primaryTag, encryptedCertificate),
                new AuthTemplate.Entry(AuthTemplate.secondaryTag, cardEphemeral.getPublicKey().uncompressedPoint())))
                .toBytes2();
        return new ApduResult(concat(answer, HexUtils.toBytes("9000")));
    }

    private static AsymmetricAuthenticationKeyset keyset(EccPublicKey cardRoot) {
        return new AsymmetricAuthenticationKeyset() {
            @Override
            public AkeCertificate terminalCertificate() {
                return AkeCertificate.parse(TERMINAL_CERTIFICATE);
            }

            @Override
            public EccKeyPairImpl terminalEphemeralKey() {
                return TERMINAL_EPHEMERAL;
            }

            @Override
            public EccKeyPairImpl terminalStaticKey() {
                return TERMINAL_STATIC;
            }

            @Override
            public EccPublicKey cardRootPublicKey() {
                return cardRoot;
            }

            @Override
            public byte keyReference() {
                return KeyNumber.KEY_3.keyReference(false);
            }

            @Override
            public boolean isGlobalKeyReference() {
                return false;
            }
        };
    }

    /** A certificate: the public point (86), then the signer's raw signature (5F37) over it. */
    private static byte[] certificate(EccKeyPairBc key, EccKeyPairBc signer) {
        byte[] body = publicPointObject(key);
        byte[] signature = signer.getPrivateKey().sign(body).encodeRaw();
        return new FluentOutputStream().write(body).writeTlv(0x5F37, signature).toByteArray();
    }

    private static byte[] publicPointObject(EccKeyPairBc key) {
        return new FluentOutputStream().writeTlv(0x86, key.getPublicKey().uncompressedPoint()).toByteArray();
    }

    private static byte[] concat(byte[]... parts) {
        FluentOutputStream out = new FluentOutputStream();
        for (byte[] part : parts) {
            out.write(part);
        }
        return out.toByteArray();
    }
}
