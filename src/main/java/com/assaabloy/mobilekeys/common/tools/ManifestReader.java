/*
 * Locates the MANIFEST.MF of the jar or web application that contains a given class, loads it, and
 * serves its main attributes by enum key. The constructor loads the manifest and then requires
 * every Attribute to have a non-empty value, so a constructed reader always holds both build
 * values. readVersionInfo packages those two values into a ManifestVersionInfo.
 */
package com.assaabloy.mobilekeys.common.tools;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.jar.Manifest;

/**
 * Reader to retrieve values from the Manifest file
 */
public class ManifestReader {

    /**
     * MANIFEST file attributes
     */
    public enum Attribute {
        BUILD_NUMBER("Implementation-Build"),
        BUILD_VERSION("Implementation-Version");

        private String key;

        Attribute(String key) {
            this.key = key;
        }

        String key() {
            return key;
        }
    }

    private Manifest manifest;

    /**
     * Construct a ManifestReader
     * @param clazz clazz that is located in the same path as a MANIFEST.MF file
     */
    public ManifestReader(final Class clazz) {
        // Loading has to happen before the loop, because getAttribute reads the manifest field.
        manifest = getManifest(clazz);

        for (Attribute attr : Attribute.values()) {
            if (StringUtils.isEmpty(getAttribute(attr))) {
                throw new ManifestAttributeMissingException(attr);
            }
        }
    }

    /**
     * @param attr Attribute to read from the manifest
     * @return Manifest attribute, will be null if attribute is not found
     */
    public final String getAttribute(final Attribute attr) {
        return manifest.getMainAttributes().getValue(attr.key());
    }

    /**
     * @return ManifestVersionInfo object
     */
    public ManifestVersionInfo readVersionInfo() {
        String buildNumber = getAttribute(Attribute.BUILD_NUMBER);
        String buildVersion = getAttribute(Attribute.BUILD_VERSION);
        return new ManifestVersionInfo(buildVersion, buildNumber);
    }

    private Manifest getManifest(final Class clazz) {
        StringBuilder classPath = new StringBuilder();
        classPath.append('/');
        // Builds the class's resource path, for com.x.Foo the string /com/x/Foo.class, which is
        // later cut off the resource URL to find the root.
        classPath.append(clazz.getCanonicalName().replace('.', '/')).append(".class");
        String classPathString = classPath.toString();
        URL classResource = clazz.getResource(classPathString);
        String classUrl = classResource == null ? null : classResource.toString();

        // A URL that does not end in that path falls back to an empty Manifest, which makes the
        // constructor's check throw for the first attribute.
        if (classUrl == null || !classUrl.endsWith(classPathString)) {
            return new Manifest();
        }

        String rootUrl = classUrl.substring(0, classUrl.lastIndexOf(classPathString));
        String webInfClasses = "/WEB-INF/classes";

        // For classes under /WEB-INF/classes that suffix is dropped too, so the manifest is looked
        // up one level above it.
        if (rootUrl.endsWith(webInfClasses)) {
            rootUrl = rootUrl.substring(0, rootUrl.lastIndexOf(webInfClasses));
        }

        String manifestUrl = rootUrl.concat("/META-INF/MANIFEST.MF");

        InputStream manifestStream = null;
        try {
            URL url = new URL(manifestUrl);
            manifestStream = url.openStream();
            return new Manifest(manifestStream);
        } catch (IOException e) {
            // Read failures become unchecked and carry the URL that was tried; the finally block
            // closes the stream either way and ignores close errors.
            throw new IllegalStateException("Failed to read manifest file from: " + manifestUrl, e);
        } finally {
            if (manifestStream != null) {
                try {
                    manifestStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
