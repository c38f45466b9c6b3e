package com.assaabloy.seos.access.domain;

/**
 * A {@link SeosObject} that can be written to a SEOS, e.g. as part of an ADF.
 */
public interface WritableSeosObject extends SeosObject {

    /**
     * @return true if the object is written even when its data is empty.
     */
    boolean writeEmpty();

    /**
     * @return the position of this object within an AMR.
     */
    AmrObjectPriority amrObjectPriority();

    /**
     * @return tag, length and data of this object.
     */
    byte[] tlvEncode();
}
