package app.crypto;

import android.content.SharedPreferences;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.MobileKeysListener;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementListener;

import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CachingMobileKeys extends MobileKeysImpl implements SecureElementListener, SharedPreferences.OnSharedPreferenceChangeListener {
    private static final Logger LOG = LoggerFactory.getLogger(CachingMobileKeys.class);
    private final Executor callbackExecutor;
    private final SessionSettings keyStore;
    private final Set<MobileKeysListener> listeners = new HashSet();
    private List<MobileKey> mobileKeys;
    private EndpointInfo endpointInfo;

    public CachingMobileKeys(SeosSecureElement secureElement, HttpClient mobileKeysContext, ApiConfiguration configuration, Queue<CredentialKey> queue, ConnectionCallback cb, SessionSettings keyStore, StateListener stateListener, SessionProvider ses, MobileKeyLister keyLister, EndpointResolver endpointResolver, Executor callbackExecutor, SessionConfig sef) {
        super(secureElement, mobileKeysContext, configuration, queue, cb, keyStore, stateListener, ses, keyLister, endpointResolver, sef);
        this.keyStore = keyStore;
        this.callbackExecutor = callbackExecutor;
    }

    @Override
    public synchronized List<MobileKey> listMobileKeys() throws MobileKeysException {
        if (this.mobileKeys == null) {
            this.mobileKeys = super.listMobileKeys();
        }
        return this.mobileKeys;
    }

    @Override
    public synchronized EndpointInfo getEndpointInfo() throws MobileKeysException {
        if (this.endpointInfo == null) {
            this.endpointInfo = super.getEndpointInfo();
        }
        return this.endpointInfo;
    }

    @Override
    public void addListener(MobileKeysListener listener) {
        synchronized (this.listeners) {
            this.listeners.add(listener);
        }
    }

    @Override
    public void removeListener(MobileKeysListener listener) {
        synchronized (this.listeners) {
            this.listeners.remove(listener);
        }
    }

    @Override
    public synchronized void onSecureElementChange() {
        int changes = 0;
        try {
            if (refreshEndpointInfo()) {
                changes |= 1;
            }
            if (refreshMobileKeys()) {
                changes |= 2;
            }
        } catch (Exception e) {
            LOG.warn(StringDecoder.decode("", '}', '2', '\u0001'), e);
        } finally {
            if (changes != 0) {
                notifyListeners(changes);
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
        if (key == null || !key.endsWith(StringDecoder.unscramble("", '>', '\u0003')) || this.endpointInfo == null
                || StringDecoder.decode("", '\u00c2', '\u00f0', '\u0002').equals(this.endpointInfo.getSeosId())) {
            return;
        }
        this.endpointInfo.setLastServerSyncDate(this.keyStore.getIntervalFor(this.endpointInfo.getSeosId()));
    }

    private void notifyListeners(final int changes) {
        class Notifier implements Runnable {

            @Override
            public void run() {
                synchronized (CachingMobileKeys.this.listeners) {
                    for (MobileKeysListener l : CachingMobileKeys.this.listeners) {
                        l.onMobileKeysChanged(changes);
                    }
                }
            }
        }
        this.callbackExecutor.execute(new Notifier());
    }

    private boolean refreshEndpointInfo() {
        try {
            EndpointInfo old = this.endpointInfo;
            this.endpointInfo = super.getEndpointInfo();
            return this.endpointInfo != null && !this.endpointInfo.equals(old);
        } catch (Exception e) {
            LOG.warn(StringDecoder.decode("", '\u00d9', '\u0013', '\u0002'));
            this.endpointInfo = null;
            return false;
        }
    }

    private boolean refreshMobileKeys() {
        try {
            List old = this.mobileKeys;
            this.mobileKeys = super.listMobileKeys();
            return !this.mobileKeys.equals(old);
        } catch (Exception e) {
            LOG.warn(StringDecoder.unscramble("", '\u0089', '\u0004'));
            this.mobileKeys = null;
            return false;
        }
    }
}
