/*
 * Unchecked exception whose message names the manifest key, not the enum constant, of the
 * attribute that was absent or empty.
 */
package com.assaabloy.mobilekeys.common.tools;

/**
 * Thrown when a manifest attribute is missing.
 */
public class ManifestAttributeMissingException extends RuntimeException {

    public ManifestAttributeMissingException(final ManifestReader.Attribute attr) {
        super("Manifest file is missing required attribute: " + attr.key());
    }
}
