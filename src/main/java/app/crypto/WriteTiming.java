package app.crypto;

import kotlin.TuplesKt;

public final class WriteTiming extends BaseEvent {
    private final int first;
    private final int second;

    public final int getFirst() {
        return this.first;
    }

    public final int getSecond() {
        return this.second;
    }

    public WriteTiming(int first, int second) {
        super(ApduMessage.EventType.WRITE_TIMING, TuplesKt.to(StringTable.decodeTriple("", 'p', '\u0090', '\u0000'), first), TuplesKt.to(StringTable.decodeTriple("", '5', '\u00e6', '\u0003'), second));
        this.first = first;
        this.second = second;
    }
}
