package com.assaabloy.seos.access.grapefruit;

import com.assaabloy.seos.access.domain.AdfDtoEntry;

/**
 * Gives the data of an ADF entry to write in a script.
 */
public interface SeosDataFilter {

    byte[] filter(AdfDtoEntry entry);
}
