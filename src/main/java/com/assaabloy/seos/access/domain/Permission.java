package com.assaabloy.seos.access.domain;

/**
 * An access permission, encoded as a data reference qualifier.
 */
public interface Permission {

    byte dataReferenceQualifier();
}
