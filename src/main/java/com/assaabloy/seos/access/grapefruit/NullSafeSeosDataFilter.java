package com.assaabloy.seos.access.grapefruit;

import com.assaabloy.seos.access.domain.AdfDtoEntry;

/**
 * Writes the entry data as is, or no data if the entry has none.
 */
public class NullSafeSeosDataFilter implements SeosDataFilter {

    @Override
    public byte[] filter(AdfDtoEntry entry) {
        byte[] value = entry.getValue();
        return value != null ? value : new byte[0];
    }
}
