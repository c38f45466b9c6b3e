package com.assaabloy.seos.access.domain;

/**
 * Parser for a type of {@link SeosObject}.
 *
 * @param <T> the parsed type.
 */
public interface Parsable<T extends SeosObject> {

    /**
     * @param seosTag the tag to use for the object.
     * @param dataTag the tag read from the data.
     * @param data the object value.
     * @return the parsed object.
     */
    T parse(SeosTag seosTag, SeosTag dataTag, byte[] data);

    boolean canParse(SeosTag seosTag, SeosTag dataTag, byte[] data);
}
