package com.assaabloy.seos.access.domain;

/**
 * Order in which objects are written in an Application Management Request, lowest first.
 */
public enum AmrObjectPriority {
    OID_PRIORITY(0),
    DIVERSIFIER_PRIORITY(1),
    KEYS_PRIORITY(2),
    RESERVED_TAGS_PRIORITY(3),
    DATA_PRIORITY(4),
    ACCESS_LIST_PRIORITY(5);

    private final int priority;

    AmrObjectPriority(int priority) {
        this.priority = priority;
    }

    public int priority() {
        return priority;
    }
}
