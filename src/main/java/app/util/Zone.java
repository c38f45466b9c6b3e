package app.util;

public abstract class Zone {

    public static final Zone SEVEN_BIT_ZONE = new SevenBitZone();
    public static final Zone ELEVEN_BIT_ZONE = new ElevenBitZone();
    public static final Zone SIXTEEN_BIT_ZONE = new SixteenBitZone();

    public abstract int rangeSize();

    /**
     * Returns a compacted codepoint, which is justified from zero.
     *
     * @param codePoint the original codepoint
     * @return a compacted codepoint
     */
    public abstract int toCompact(int codePoint);

    public abstract int fromCompact(int compact);

    public abstract boolean contains(int codePoint);

    public static Zone zoneFor(int codePoint) {
        if(codePoint == 0) { // special case
            return Zone.ELEVEN_BIT_ZONE;
        }
        else if((codePoint & 0xf800) != 0) {
            return Zone.SIXTEEN_BIT_ZONE;
        }
        else if((codePoint & 0x0780) != 0) {
            return Zone.ELEVEN_BIT_ZONE;
        }
        return Zone.SEVEN_BIT_ZONE;
    }
}
