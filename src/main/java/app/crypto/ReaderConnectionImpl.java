package app.crypto;

import android.content.Context;

import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.hce.HceService;
import com.assaabloy.mobilekeys.api.hce.NfcParameters;
import com.assaabloy.mobilekeys.api.network.NetworkReaderController;
import com.assaabloy.mobilekeys.api.network.NfcTagNetworkReaderActivity;
import com.assaabloy.mobilekeys.api.util.AndroidComponentUtil;

/**
 * Holds the configuration of the reader connections and switches the HCE service and the
 * network reader activity on and off.
 */
public class ReaderConnectionImpl implements ReaderConnectionController {

    private final Context context;
    private final ScanConfiguration scanConfiguration;
    private final NfcParameters nfcParameters;
    private final NetworkReaderController networkReaderController;

    public ReaderConnectionImpl(Context context, ScanConfiguration scanConfiguration, NfcParameters nfcParameters,
                                NetworkReaderController networkReaderController) {
        this.context = context.getApplicationContext();
        this.scanConfiguration = scanConfiguration;
        this.nfcParameters = nfcParameters;
        this.networkReaderController = networkReaderController;
    }

    @Override
    public ScanConfiguration getScanConfiguration() {
        return scanConfiguration;
    }

    @Override
    public NfcParameters getNfcParameters() {
        return nfcParameters;
    }

    public NetworkReaderController getNetworkReaderController() {
        return networkReaderController;
    }

    @Override
    public void enableHce() {
        AndroidComponentUtil.toggleComponent(context, HceService.class, true);
    }

    @Override
    public void disableHce() {
        AndroidComponentUtil.toggleComponent(context, HceService.class, false);
    }

    @Override
    public void enableNetworkReaders() {
        NfcTagNetworkReaderActivity.Companion.setEnabled(true);
        AndroidComponentUtil.toggleComponent(context, NfcTagNetworkReaderActivity.class, true);
    }

    @Override
    public void disableNetworkReaders() {
        NfcTagNetworkReaderActivity.Companion.setEnabled(false);
        AndroidComponentUtil.toggleComponent(context, NfcTagNetworkReaderActivity.class, false);
    }
}
