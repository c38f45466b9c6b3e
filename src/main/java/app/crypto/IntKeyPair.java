package app.crypto;

import kotlin.TuplesKt;

public final class IntKeyPair extends BaseEvent{
    public IntKeyPair(int key){
        super(
                ApduMessage.EventType.INT_KEY_PAIR,
                TuplesKt.to(StringDecoder.decodeSimple("", '\u00d6', '\u0003'), key)
        );
    }
}
