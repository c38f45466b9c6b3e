package app.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.seos.access.apdu.ApduCommand;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The secure element connection from SecureElementConnector, the card runtime under it, and the preferences-backed
 * storage that it picks on API 23 on.
 */
@RunWith(RobolectricTestRunner.class)
public class SecureElementStorageTest {

    // SecureElementConnector finds Context's preferences method by a hidden (empty) name, so no connection is made.
    @Test
    public void createConnectionStopsAtHiddenPreferencesMethod() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectionCallback callback = (ConnectionCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ConnectionCallback.class}, (proxy, method, args) -> null);
        assertThrows(NoSuchMethodException.class, () -> new SecureElementConnector(app).createConnection(callback));
    }

    // Data sealed under a new alias opens again from its stored texts; a payload naming no stored key is refused.
    // A second entry sealed under no name, as the migration seals the secondary one, opens under the
    // alias stored for the first.
    @Test
    public void preferenceStorageSealsUnderStoredKey() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("store", Context.MODE_PRIVATE);
        PreferenceStorage storage = new PreferenceStorage(prefs);
        assertFalse(storage.isValid());
        EncryptedPayload sealed = storage.encrypt(new byte[]{1, 2, 3}, null);
        assertTrue(storage.isValid());
        assertEquals(sealed.getToken(), storage.lookupKey(sealed.getToken()));
        EncryptedPayload second = storage.encrypt(new byte[]{4}, null);
        assertArrayEquals(new byte[]{4},
                storage.decrypt(new EncryptedPayload(second.getCiphertext(), second.getNonce(), sealed.getToken())));

        EncryptedPayload stored = new EncryptedPayload(sealed.getValue(EncryptedPayload.Kind.PRIMARY),
                EncryptedPayload.Kind.PRIMARY, sealed.getSalt(EncryptedPayload.Kind.PRIMARY),
                EncryptedPayload.Kind.PRIMARY, sealed.getToken());
        assertArrayEquals(new byte[]{1, 2, 3}, storage.decrypt(stored));

        ApiException e = assertThrows(ApiException.class, () -> storage.decrypt(
                new EncryptedPayload(sealed.getCiphertext(), sealed.getNonce(), "unknown")));
        assertEquals(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e.getErrorCode());
    }

    // The card runtime hands an applet each command with CLA, INS, P1 and P2 at the head of its buffer: the SELECT
    // of the applet and a command sent to it afterwards.
    @Test
    public void runtimePassesCommandHeaderToApplet() {
        byte[] aid = {(byte) 0xA0, 0, 0, 0, 0x44, 0x01};
        FixedByteArray key = new FixedByteArray(aid, (short) 0, (byte) aid.length);
        List<byte[]> headers = new ArrayList<>();
        ApduExecutor runtime = new ApduExecutor();
        runtime.buildCommand(key, (data, offset, length) -> new CardSession() {
            @Override
            public void process(ApduBuffer apdu) {
                headers.add(Arrays.copyOf(apdu.getBuffer(), 4));
            }
        }.sendData(aid, (short) 0, (byte) aid.length), new byte[0], (short) 0, (byte) 0);

        runtime.decryptResponse(key);
        runtime.parseResponse(new ResponseData(
                new ApduCommand((byte) 0x80, (byte) 0xCA, (byte) 0x01, (byte) 0x02, new byte[]{5}, (byte) 0).toBytes()));
        assertArrayEquals(new byte[]{0, (byte) 0xA4, 4, 0}, headers.get(0));
        assertArrayEquals(new byte[]{(byte) 0x80, (byte) 0xCA, 1, 2}, headers.get(1));
    }
}
