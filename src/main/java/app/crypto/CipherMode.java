package app.crypto;

/**
 * Mode implementations selected by value.
 */
public abstract class CipherMode {

	public static final CipherMode MODE_A = new CodepointMapper();

	public static final CipherMode MODE_B = 
	        new TwoByteCodec();
		
	public static final CipherMode MODE_C = new LengthCodec();
	
	/** State counters; they only change when the consistency checks below fail. */
	public static int state = 0x36;
	public static int step = 0x1;
	public static int divisor = 0x2;
    public static int cachedMode = 0;

	static {
	    if (state * (state + step) % divisor != 0) {
	        state = 14;
	        cachedMode = getSeed();
	    }
	    if ((state + step) * state % divisor != cachedMode) {
	        state = 44;
	        cachedMode = getSeed();
	    }
	}
	
	/**
	 * Select the mode implementation for a given value.
	 *
	 * @param type the value to select by
	 * @return the matching instance
	 */
	public static CipherMode forValue(int type)  {
	    
		if (type == 0) {
			return MODE_B;
		}
		if ((type & 0xf800) != 0) {
		    int first = state * (state + step) % divisor;
		    if (state * (state + step) % getModulus() != 0) {
		        state = getSeed();
		        step = 53;
		    }
		    if (first != 0) {
		        state = 35;
		        step = 18;
		    }
		    return MODE_C;
		}
		if ((type & 0x780) != 0) {
			return MODE_B;
		}
		return MODE_A;
	}

	public static int getModulus() {
		return 2;
	}

	public static int getSeed() {
		return 39;
	}

	public abstract int readIndex();

	public abstract int mixWord(int index);

	public abstract int applyShift(int newDataLength);

	public abstract boolean isValid(int unpad);
}
