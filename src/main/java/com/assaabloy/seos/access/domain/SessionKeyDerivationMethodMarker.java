package com.assaabloy.seos.access.domain;

/**
 * <p>Seos AMR object 0xDF60 for specifying the session key derivation method to be used for the session keys</p>
 *
 * <p>Supported methods: NIST_SP_800_56A, NIST_SP_800_108 (deprecated)</p>
 */
public class SessionKeyDerivationMethodMarker extends WritableSeosObjectBase {

    public enum Method {
        /* Default method for key derivation */
        NIST_SP_800_56A,
        @Deprecated
        NIST_SP_800_108,
    }

    /**
     * The AMR object for marking session key derivation method to be used
     */
    public static final SeosTag SESSION_KEY_DERIVATION_TAG = new SeosTag(0xDF60);
    private final Method method;

    /**
     * Constructor for creating a SessionKeyDerivationMethodMarker
     * @param method the key derivation method; the marker is only written for NIST_SP_800_108
     */
    public SessionKeyDerivationMethodMarker(Method method) {
        super(SESSION_KEY_DERIVATION_TAG, new byte[]{}, method == Method.NIST_SP_800_108, AmrObjectPriority.ACCESS_LIST_PRIORITY);
        this.method = method;
    }


    /**
     * Method for convenient retrieval of the KDF method
     * @return The Method set
     */
    public Method method() {
        return method;
    }

    static class Parser implements com.assaabloy.seos.access.domain.Parsable<SessionKeyDerivationMethodMarker> {
        @Override
        public SessionKeyDerivationMethodMarker parse(SeosTag tag, SeosTag dataTag, byte[] data) {
            return new SessionKeyDerivationMethodMarker(SessionKeyDerivationMethodMarker.Method.NIST_SP_800_108);
        }

        @Override
        public boolean canParse(SeosTag tag, SeosTag dataTag, byte[] data) {
            return SESSION_KEY_DERIVATION_TAG.equals(tag);
        }
    }
}
