package app.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnectionException;
import com.assaabloy.seos.access.SeosConnection;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.util.SeosException;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.util.Arrays;
import org.junit.Test;

public class SecureSessionCardTest {

    private static byte[] filled(int length, int value) {
        byte[] bytes = new byte[length];
        java.util.Arrays.fill(bytes, (byte) value);
        return bytes;
    }

    private static SecureSession newSession() {
        AuthNonces nonces = new AuthNonces(filled(8, 1), filled(8, 2), filled(16, 3), filled(16, 4));
        return SecureSession.create(EncryptionAlgorithm.AES_128, HashAlgorithm.SHA_256, nonces);
    }

    // The default cipher's key ships with the code: it refuses to encrypt with it.
    @Test
    public void defaultCipherRefusesToEncrypt() {
        assertThrows(SecurityException.class, () -> new DefaultCipher().encryptCts(new byte[16]));
    }

    // A CRT private key holder is made from Bouncy Castle's CRT parameters and gives them back.
    @Test
    public void crtKeyHolderTakesItsParameters() {
        RSAKeyPairGenerator generator = new RSAKeyPairGenerator();
        generator.init(new RSAKeyGenerationParameters(BigInteger.valueOf(65537), new SecureRandom(), 512, 80));
        RSAPrivateCrtKeyParameters key = (RSAPrivateCrtKeyParameters) generator.generateKeyPair().getPrivate();
        RSAPrivateCrtKeyParameters held = (RSAPrivateCrtKeyParameters) new RsaPrivateCrtKeys(key).createParameters();
        assertEquals(key.getModulus(), held.getModulus());
        assertEquals(key.getDP(), held.getDP());
        assertEquals(key.getDQ(), held.getDQ());
        assertEquals(key.getQInv(), held.getQInv());
    }

    // The card session: the install of the file system applet reads its install data from KeyBytes' footer, a hidden
    // string; with it empty the runtime cannot install the applet (its internal error, 6444) and open() fails, so
    // establishSession ends at its first select on the closed connection, before any GET/PUT DATA.
    @Test
    public void openStopsAtFileSystemInstall() {
        SecureElementConnection connection = SeosConnectionFactory.openConnection();
        CardStatusException e = assertThrows(CardStatusException.class, connection::open);
        assertEquals(CardFacade.ERROR_INTERNAL, e.getCode());
        assertFalse(connection.isConnectionOpen());
        ApiException closed = assertThrows(ApiException.class,
                () -> new SeosConnection(connection).establishSession(MobileKeys.ADMIN_SESSION_PARAMS));
        assertEquals(InternalErrorCode.API_SESSION_CLOSED, closed.getErrorCode());
    }

    // Secure messaging: a command wrapped by one side is checked and decrypted by the other, the answer's MAC is
    // verified, and a tampered MAC is rejected.
    @Test
    public void wrapUnwrapAndTamperedMac() {
        SecureSession terminal = newSession();
        SecureSession card = newSession();
        byte[] data = {0x5C, 0x02, (byte) 0xFF, 0x00};
        ApduCommand command = new ApduCommand((byte) 0x0C, (byte) 0xCB, (byte) 0x3F, (byte) 0xFF, data, (byte) 0);

        TagList wrapped = terminal.transmit(command, data, null);
        TlvEntry cryptogram = wrapped.findTag(TagList.TagType.CRYPTOGRAM);
        byte[] macInput = Arrays.concatenate(cryptogram.toEncodedBytes(),
                wrapped.findTag(TagList.TagType.LENGTH_EXPECTED).toEncodedBytes());
        assertArrayEquals(wrapped.findTag(TagList.TagType.MAC).getData(),
                card.computeMac(command.getHeader(), macInput));
        assertArrayEquals(data, card.wrapData(cryptogram.getData()));

        TagList body = new TagList(TlvEntry.of(TagList.TagType.CRYPTOGRAM, card.unwrapData(new byte[]{1, 2, 3})),
                TlvEntry.of(TagList.TagType.STATUS_WORD, StatusWord.NO_ERROR.toBytes()));
        byte[] mac = card.verifyMac(body.toBytesWithoutMac());
        byte[] tampered = mac.clone();
        tampered[0] ^= 1;

        SecureSession other = newSession();
        other.transmit(command, data, null);
        terminal.onResponse(withMac(body, mac), StatusWord.NO_ERROR);
        assertThrows(SeosException.class, () -> other.onResponse(withMac(body, tampered), StatusWord.NO_ERROR));
    }

    private static TagList withMac(TagList body, byte[] mac) {
        return new TagList(body.findTag(TagList.TagType.CRYPTOGRAM), body.findTag(TagList.TagType.STATUS_WORD),
                TlvEntry.of(TagList.TagType.MAC, mac));
    }

    // A select of the applet or a session setup that fails on the secure element closes the connection again: by
    // an I/O error in the select or in a command of the setup, or by the card refusing the setup.
    @Test
    public void failedSelectOrSetupClosesConnection() {
        boolean[] open = {false};
        int[] failure = {0};
        SecureElementConnection connection = (SecureElementConnection) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{SecureElementConnection.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "open": open[0] = true; return null;
                        case "close": open[0] = false; return null;
                        case "isConnectionOpen": return open[0];
                        case "requiresSelectAid": return false;
                        case "select": if (failure[0] == 0) throw new IOException(); return new ApduResult(StatusWord.NO_ERROR);
                        case "send": if (failure[0] == 1) throw new IOException(); return new ApduResult(StatusWord.FILE_NOT_FOUND);
                        default: return null;
                    }
                });
        SeosSecureElement element = new SeosSecureElement(connection);
        assertThrows(SecureElementConnectionException.class, () -> element.openSession(MobileKeys.ADMIN_SESSION_PARAMS));
        assertFalse(open[0]);
        assertThrows(SecureElementConnectionException.class, () -> element.createReaderSession(element.getAppletAid(), false));
        assertFalse(open[0]);
        for (failure[0] = 1; failure[0] <= 2; failure[0]++) {
            assertThrows(SessionException.class, () -> element.openSession(MobileKeys.ADMIN_SESSION_PARAMS));
            assertFalse(open[0]);
        }
    }

    // A connection opened on an applet session whose file system is installed already (the card runtime stood in)
    // closes cleanly and hands the file system's blocks to its storage.
    @Test
    public void connectionOnInstalledFileSystemCloses() {
        EncryptedChannel fileSystem = new EncryptedChannel((short) 1);
        CardChannel runtime = (CardChannel) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CardChannel.class}, (proxy, method, args) -> method.getName().equals("extractStatus") ? fileSystem : null);
        SeosAppletSession applet = new SeosAppletSession(runtime, new NonceProvider());
        ResponseHolder storage = new ResponseHolder();
        applet.installFileSystem(KeyBytes.getDefaultInstance(), storage.getSession());

        SecureElementConnection connection = new SeosSecureElementConnection(applet, storage);
        connection.open();
        connection.close();
        assertFalse(connection.isConnectionOpen());
        assertEquals(1, storage.getSession().getParts().length);
    }
}
