package app.crypto;

public class DefaultSecureChannel implements CardBackend {

	private static ArrayTracker signerHolder;
	private static AppletManager keyHolder;
	private static byte lockState;
	private static byte mode = 0;

	@Override
	public synchronized AppletManager getAppletManager() {
		if (keyHolder == null) {
			keyHolder = new AppletManager();
		}
		return keyHolder;
	}

	@Override
	public synchronized ArrayTracker getStatus() {
		if (signerHolder == null) {
			signerHolder = new ArrayTracker();
		}
		return signerHolder;
	}

	@Override
	public synchronized void reset() {
		if (lockState != 0)
			ApduCodeException.throwCode((short) 1);
		lockState = 1;
	}

	@Override
	public synchronized void close() {
		if (lockState == 0)
			ApduCodeException.throwCode((short) 2);
		lockState = 0;
	}

	@Override
	public synchronized void open() {
		lockState = 0;
	}

	@Override
	public synchronized byte getMode() {
		return lockState;
	}


	@Override
	public void flush() {
		keyHolder.reset();
	}

	@Override
	public void setMode(byte securityLevel) {
		mode = securityLevel;
	}

	@Override
	public byte getLevel() {
		return mode;
	}

}
