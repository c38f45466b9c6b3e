package com.assaabloy.seos.access;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.crypto.AuthNonces;
import app.crypto.AuthTemplate;
import app.crypto.CryptogramUtils;
import app.crypto.KeyDiversifier;
import app.crypto.MacUtils;
import app.crypto.SecureChannel;
import app.crypto.TagList;
import app.crypto.TlvEntry;
import crypto.SecureChannelFactory;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.auth.DisabledPrivacyKeyset;
import com.assaabloy.seos.access.auth.SymmetricAuthenticationKeyset;
import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.commands.SeosObjects;
import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.crypto.KeyDerivationResult;
import com.assaabloy.seos.access.crypto.SeosMasterKeyDeriver;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.crypto.SymmetricKeyBc;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.domain.Adf;
import com.assaabloy.seos.access.domain.AuthenticationKeysetFlags;
import com.assaabloy.seos.access.domain.Diversifier;
import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.domain.Permission;
import com.assaabloy.seos.access.domain.PlainAuthenticationKeysetObject;
import com.assaabloy.seos.access.domain.SelectionResult;
import com.assaabloy.seos.access.domain.SeosTag;
import com.assaabloy.seos.access.domain.Otp;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.internal.util.HexUtils;
import com.assaabloy.seos.access.util.SeosException;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * An offline script is generated without a card, its logged commands are decrypted by
 * {@link SeosOfflineScriptParser}, and the card's answers are processed. The answers are computed here with the
 * keys the card shares with the script: zero privacy keys (a disabled privacy keyset) and authentication keys
 * derived from a master key.
 */
public class SeosOfflineScriptTest {

    private static final Oid OID = new Oid(HexUtils.toBytes("2B060104016301"));
    private static final Diversifier DIVERSIFIER = new Diversifier(HexUtils.toBytes("0102030405"));
    private static final SelectionResult SELECTION =
            new SelectionResult(EncryptionAlgorithm.AES_128, HashAlgorithm.SHA_256, OID, DIVERSIFIER);
    private static final short COUNTER = 7;
    private static final SeosTag TAG = new SeosTag(0x5F20);

    private static final SymmetricAuthenticationKeyset AUTH_KEYSET = new SymmetricAuthenticationKeyset() {
        @Override
        public SymmetricKeyPair authenticationKeys(SelectionResult selectionResult) {
            KeyDerivationResult keys = new SeosMasterKeyDeriver(KeyNumber.KEY_1, selectionResult)
                    .deriveFromMasterKey(HexUtils.toBytes("000102030405060708090A0B0C0D0E0F"), false);
            return new SymmetricKeyPair(keys.encryptionKey(), keys.macKey());
        }

        @Override
        public byte keyReference() {
            return KeyNumber.KEY_1.keyReference(false);
        }

        @Override
        public boolean isGlobalKeyReference() {
            return false;
        }
    };

    private static final SymmetricKeyPair AUTH_KEYS = AUTH_KEYSET.authenticationKeys(SELECTION);
    private static final SymmetricKeyPair PRIVACY_KEYS =
            new DisabledPrivacyKeyset(KeyNumber.KEY_0).privacyKeys(EncryptionAlgorithm.AES_128);

    @Test
    public void scriptIsGeneratedDecryptedAndItsResultProcessed() throws Exception {
        ScriptParameters parameters = parameters();
        SeosOfflineScript script = new SeosOfflineScript(parameters);
        Command<?> getData = Commands.getSeosObject(SeosObjects.dataObject(TAG));
        script.addScriptCommand(getData);
        List<ApduCommand> apdus = script.generateScript();

        assertEquals(5, apdus.size());
        assertEquals("00A404000AA000000440000101000100", apdus.get(0).toHexString());
        assertEquals("80A504000906072B06010401630100", apdus.get(1).toHexString());
        assertEquals("00870001047C02810000", apdus.get(2).toHexString());
        assertTrue(apdus.get(4).usesSecureMessaging());

        List<ApduCommand> decrypted = new SeosOfflineScriptParser(parameters).decrypt(apdus);
        assertEquals(Arrays.asList(getData.createCommand(SELECTION)), decrypted);

        Card card = new Card(apdus.get(3));
        byte[] plain = HexUtils.toBytes("5F2003414243");
        List<ApduResult> results = Arrays.asList(ok(), card.selectResponse(), card.challengeResponse(COUNTER),
                card.authenticationResponse(), card.secureResponse(plain));
        List<CommandResult<byte[]>> processed = script.processScriptResult(apdus, results);

        assertEquals(1, processed.size());
        assertEquals(CommandResult.Status.SUCCESS, processed.get(0).status());
        assertArrayEquals(plain, processed.get(0).responseData());
        assertNotNull(script.sessionKeys());
    }

    @Test
    public void longCommandsAreChainedAndAnswersMayComeInParts() throws Exception {
        ScriptParameters parameters = parameters();
        SeosOfflineScript script = new SeosOfflineScript(parameters);
        Command<Void> put = Commands.putSeosObject(new Otp.Builder().withCounter(1).withSecret(new byte[300]).build());
        script.addScriptCommand(put).addScriptCommand(Commands.getSeosObject(SeosObjects.dataObject(TAG)));
        List<ApduCommand> apdus = script.generateScript();

        // PUT DATA: two chained secured APDUs, then the GET DATA
        assertEquals(7, apdus.size());
        assertTrue(apdus.get(4).isChained());
        assertFalse(apdus.get(5).isChained());

        // the parser rebuilds the plain PUT DATA, chained again in pieces of at most 255 bytes
        List<ApduCommand> decrypted = new SeosOfflineScriptParser(parameters).decrypt(apdus);
        ByteArrayOutputStream putData = new ByteArrayOutputStream();
        for (ApduCommand command : decrypted.subList(0, decrypted.size() - 1)) {
            putData.writeBytes(command.getData());
        }
        assertEquals(3, decrypted.size());
        assertTrue(decrypted.get(0).isChained());
        assertArrayEquals(put.createCommand(SELECTION).getData(), putData.toByteArray());

        // the card answers in order: setup, the chained PUT DATA (status only, then secured), the GET DATA
        // secured answer in two parts (61xx, then 9000)
        Card card = new Card(apdus.get(3));
        List<ApduResult> results = new ArrayList<>(Arrays.asList(ok(), card.selectResponse(),
                card.challengeResponse(COUNTER), card.authenticationResponse(), ok(), card.secureResponse(new byte[0])));
        byte[] answer = card.secureResponse(HexUtils.toBytes("5F2003414243")).toBytes();
        results.add(new ApduResult(HexUtils.toBytes(HexUtils.toHex(Arrays.copyOf(answer, 10)) + "6110")));
        results.add(new ApduResult(Arrays.copyOfRange(answer, 10, answer.length)));

        List<CommandResult<byte[]>> processed = script.processScriptResult(apdus, results);
        assertEquals(2, processed.size());
        assertNull(processed.get(0).responseData());
        assertEquals("5F2003414243", HexUtils.toHex(processed.get(1).responseData()));
    }

    @Test
    public void cardAnswersThatDoNotMatchTheScriptAreRefused() throws Exception {
        SeosOfflineScript script = new SeosOfflineScript(parameters());
        script.addScriptCommand(Commands.getSeosObject(SeosObjects.dataObject(TAG)));
        List<ApduCommand> apdus = script.generateScript();
        Card card = new Card(apdus.get(3));

        // the card's authentication counter has moved on
        AuthenticationCounterException counter = assertThrows(AuthenticationCounterException.class,
                () -> script.processScriptResult(apdus, Arrays.asList(ok(), card.selectResponse(),
                        card.challengeResponse((short) 9))));
        assertEquals(9, counter.getExpectedCounter());
        assertEquals(SessionException.Phase.AUTHENTICATION, counter.getPhase());

        // the select answer's MAC is wrong
        byte[] select = card.selectResponse().toBytes();
        select[select.length - 3] ^= 0x01;
        SessionException selectFailed = assertThrows(SessionException.class,
                () -> script.processScriptResult(apdus, Arrays.asList(ok(), new ApduResult(select))));
        assertEquals(SessionException.Phase.SELECT_DF, selectFailed.getPhase());

        // the secured answer's MAC is wrong
        byte[] secure = card.secureResponse(HexUtils.toBytes("5F2003414243")).toBytes();
        secure[secure.length - 3] ^= 0x01;
        assertThrows(SeosException.class, () -> script.processScriptResult(apdus, Arrays.asList(ok(),
                card.selectResponse(), card.challengeResponse(COUNTER), card.authenticationResponse(),
                new ApduResult(secure))));

        // a secured command the card refuses is answered by its status word alone, and reported with it
        List<CommandResult<byte[]>> refused = script.processScriptResult(apdus, Arrays.asList(ok(),
                card.selectResponse(), card.challengeResponse(COUNTER), card.authenticationResponse(),
                new ApduResult(HexUtils.toBytes("6A82"))));
        assertEquals(StatusWord.FILE_NOT_FOUND, refused.get(0).statusWord());
    }

    @Test
    public void keysetsPutByAScriptAreWrappedUnderTheStaticKek() {
        SymmetricKey kekEnc = new SymmetricKeyBc(EncryptionAlgorithm.AES_128, HexUtils.toBytes("202122232425262728292A2B2C2D2E2F"));
        SymmetricKey kekMac = new SymmetricKeyBc(EncryptionAlgorithm.AES_128, HexUtils.toBytes("303132333435363738393A3B3C3D3E3F"));
        ScriptParameters parameters = new ScriptParameters.Builder()
                .setSelection(Select.selectAdf(OID))
                .setPrivacyKeyset(new DisabledPrivacyKeyset(KeyNumber.KEY_0))
                .setDiversifier(DIVERSIFIER)
                .setCardAlgorithms(EncryptionAlgorithm.AES_128, HashAlgorithm.SHA_256)
                .setAuthenticationKeyset(AUTH_KEYSET, COUNTER)
                .setStaticKeyEncryptionKey(kekEnc, kekMac)
                .build();
        byte[] enc = HexUtils.toBytes("404142434445464748494A4B4C4D4E4F");
        byte[] mac = HexUtils.toBytes("505152535455565758595A5B5C5D5E5F");
        AuthenticationKeysetFlags flags = new AuthenticationKeysetFlags.Builder().withContact(true).withContactless(true).build();
        Adf adf = new Adf.Builder().withOid(OID).withDiversifier(DIVERSIFIER)
                .withSeosObject(new PlainAuthenticationKeysetObject(KeyNumber.KEY_2, flags, enc, mac),
                        Collections.<Permission>emptyList(), Collections.<Permission>emptyList())
                .build();
        SeosOfflineScript script = new SeosOfflineScript(parameters);
        script.addScriptCommand(Commands.putSeosObject(new PlainAuthenticationKeysetObject(KeyNumber.KEY_2, flags, enc, mac)))
                .addScriptCommand(Commands.applicationManagementRequest(adf));

        List<ApduCommand> decrypted = new SeosOfflineScriptParser(parameters).decrypt(script.generateScript());
        byte[] put = decrypted.get(0).getData();
        // DF02, flags 86 00, the keys encrypted under the KEK (32 bytes, as in plain), the KEK MAC over flags and keys
        assertEquals("DF0232" + "8600", HexUtils.toHex(Arrays.copyOf(put, 5)));
        byte[] wrapped = Arrays.copyOfRange(put, 5, 37);
        assertEquals(HexUtils.toHex(enc) + HexUtils.toHex(mac), HexUtils.toHex(kekEnc.decrypt(wrapped, new byte[16], false)));
        assertArrayEquals(kekMac.cmac(Arrays.copyOfRange(put, 3, 37)), Arrays.copyOfRange(put, 37, 53));
        // the AMR carries the same keyset wrapped the same way
        assertTrue(HexUtils.toHex(decrypted.get(1).getData()).contains(HexUtils.toHex(put)));
    }

    @Test
    public void scriptIsWrittenOnceAndNeedsAPrivacyKeysetAndASelection() {
        SeosOfflineScript script = new SeosOfflineScript(parameters());
        script.generateScript();
        assertThrows(IllegalStateException.class, script::generateScript);
        assertThrows(IllegalStateException.class,
                () -> script.addScriptCommand(Commands.getSeosObject(SeosObjects.dataObject(TAG))));

        assertThrows(IllegalArgumentException.class, () -> new ScriptParameters.Builder()
                .setSelection(Select.selectAdf(OID)).build());
        assertThrows(IllegalArgumentException.class, () -> new ScriptParameters.Builder()
                .setSelection(Select.selectEmptySeos())
                .setPrivacyKeyset(new DisabledPrivacyKeyset(KeyNumber.KEY_0)).build());

        // without secure messaging the commands go in plain, after the two selections only
        SeosOfflineScript plain = new SeosOfflineScript(new ScriptParameters.Builder()
                .setSelection(Select.selectAdf(OID))
                .setPrivacyKeyset(new DisabledPrivacyKeyset(KeyNumber.KEY_0))
                .excludeSelectAppletCommand()
                .build());
        plain.addScriptCommand(Commands.getSeosObject(SeosObjects.dataObject(TAG)));
        List<ApduCommand> apdus = plain.generateScript();
        assertEquals(2, apdus.size());
        assertEquals("00CB3FFF045C025F2000", apdus.get(1).toHexString());
    }

    private static ScriptParameters parameters() {
        return new ScriptParameters.Builder()
                .setSelection(Select.selectAdf(OID))
                .setPrivacyKeyset(new DisabledPrivacyKeyset(KeyNumber.KEY_0))
                .setDiversifier(DIVERSIFIER)
                .setCardAlgorithms(EncryptionAlgorithm.AES_128, HashAlgorithm.SHA_256)
                .setAuthenticationKeyset(AUTH_KEYSET, COUNTER)
                .build();
    }

    private static ApduResult ok() {
        return new ApduResult(HexUtils.toBytes("9000"));
    }

    /**
     * The card's side of the answers, from the keys it shares with the script and the script's mutual
     * authentication command.
     */
    private static final class Card {
        private final byte[] randomIfd;
        private final byte[] keyIfd;
        private final KeyDiversifier.DiversifiedKeys iccKeys = KeyDiversifier.diversify(AUTH_KEYS, COUNTER);
        private final SecureChannel channel;

        Card(ApduCommand mutualAuthentication) {
            byte[] cryptogram = AuthTemplate.parse(mutualAuthentication.getData()).getTagValue(AuthTemplate.tertiaryTag);
            byte[] plain = AUTH_KEYS.encryptionKey().decrypt(Arrays.copyOf(cryptogram, 32), new byte[16], false);
            randomIfd = Arrays.copyOf(plain, 8);
            keyIfd = Arrays.copyOfRange(plain, 16, 32);
            channel = SecureChannelFactory.create(EncryptionAlgorithm.AES_128, HashAlgorithm.SHA_256,
                    new AuthNonces(randomIfd, iccKeys.getCryptogram(), keyIfd, iccKeys.getKeyIcc()));
        }

        ApduResult selectResponse() {
            byte[] iv = HexUtils.toBytes("11111111111111111111111111111111");
            byte[] selected = new FluentOutputStream().write(OID.tlvEncode()).write(DIVERSIFIER.tlvEncode()).toByteArray();
            byte[] encrypted = PRIVACY_KEYS.encryptionKey().encrypt(selected, iv, false);
            TagList answer = new TagList(TlvEntry.of(TagList.TagType.ALGORITHM_INFO, HexUtils.toBytes("0907")),
                    TlvEntry.of(TagList.TagType.CRYPTOGRAM, new FluentOutputStream().write(iv).write(encrypted).toByteArray()));
            answer.addTag(TlvEntry.of(TagList.TagType.MAC, MacUtils.truncateMac(PRIVACY_KEYS.macKey().cmac(answer.toBytes()))));
            return withOk(answer.toBytes());
        }

        ApduResult challengeResponse(short counter) {
            return withOk(new AuthTemplate(AuthTemplate.secondaryTag,
                    KeyDiversifier.diversify(AUTH_KEYS, counter).getCryptogram()).toBytes2());
        }

        ApduResult authenticationResponse() {
            return withOk(CryptogramUtils.buildCryptogram(AUTH_KEYS, iccKeys.getCryptogram(), randomIfd,
                    iccKeys.getKeyIcc()).toBytes2());
        }

        ApduResult secureResponse(byte[] plain) {
            TagList answer = new TagList();
            if (plain.length > 0) {
                answer.addTag(TlvEntry.of(TagList.TagType.CRYPTOGRAM, channel.unwrapData(plain)));
            }
            answer.addTag(TlvEntry.of(TagList.TagType.STATUS_WORD, HexUtils.toBytes("9000")));
            answer.addTag(TlvEntry.of(TagList.TagType.MAC, channel.verifyMac(answer.toBytes())));
            return withOk(answer.toBytes());
        }

        private static ApduResult withOk(byte[] data) {
            return new ApduResult(new FluentOutputStream().write(data).write(HexUtils.toBytes("9000")).toByteArray());
        }
    }
}
