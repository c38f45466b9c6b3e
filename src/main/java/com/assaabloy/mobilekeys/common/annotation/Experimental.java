package com.assaabloy.mobilekeys.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an API that may change or be removed in a later release.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Experimental {
}
