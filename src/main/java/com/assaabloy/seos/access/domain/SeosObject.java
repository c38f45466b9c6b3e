package com.assaabloy.seos.access.domain;

/**
 * An object stored on a SEOS: a tag and its data.
 */
public interface SeosObject {

    SeosTag seosTag();

    byte[] seosData();
}
