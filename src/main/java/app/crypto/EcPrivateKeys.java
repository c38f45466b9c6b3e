package app.crypto;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;

public class EcPrivateKeys extends EcKeyParamsFactory implements MacState {
    public KeyBuffer ecHelper = new KeyBuffer();

    public EcPrivateKeys(byte keyType, short length) {
        super(keyType, length);
    }

    public EcPrivateKeys(ECPrivateKeyParameters parameters) {
        super(parameters);
        setParameters(parameters);
    }

    @Override
    public void setParameters(CipherParameters params) {
        ecHelper.setValue(((ECPrivateKeyParameters) params).getD());
    }

    @Override
    public void sendBytes(byte[] ramBuffer, short offset, short length) throws StatusWordException {
        ecHelper.copyIn(ramBuffer, offset, length);
    }

    @Override
    public short readShort(byte[] ramBuffer, short offset) throws StatusWordException {
        return ecHelper.copyTo(ramBuffer, offset);
    }

    /**
     * Returns true when all the parameters of the key have been set, false otherwise
     *
     * @return boolean - complete
     */
    @Override
    public boolean isReady() {
        return isComplete() && ecHelper.isInitialized();
    }

    /**
     * Resets the key to original values. Empties buffers and so on.
     */
    @Override
    public void reset() {
        super.reset();

        ecHelper.clear();
    }

    /**
     * Returns CipherParameters for the key after all the parameters are inserted.
     * Throws StatusWordException with status 2 when it fails to do so.
     *
     * @return key CipherParameters
     */
    @Override
    public CipherParameters createParameters() {
        if (!isReady()) {
            StatusWordException.throwStatus(StatusWordException.STATUS_UNINITIALIZED_KEY);
        }
        return new ECPrivateKeyParameters(ecHelper.getValue(), toDomainParameters());
    }
}
