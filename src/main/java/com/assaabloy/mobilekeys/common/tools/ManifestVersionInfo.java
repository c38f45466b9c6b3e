package com.assaabloy.mobilekeys.common.tools;

/**
 * The build version and build number read from a manifest.
 */
public class ManifestVersionInfo {

    private final String buildVersion;
    private final String buildNumber;

    public ManifestVersionInfo(String buildVersion, String buildNumber) {
        this.buildVersion = buildVersion;
        this.buildNumber = buildNumber;
    }

    public String getBuildVersion() {
        return buildVersion;
    }

    public String getBuildNumber() {
        return buildNumber;
    }
}
