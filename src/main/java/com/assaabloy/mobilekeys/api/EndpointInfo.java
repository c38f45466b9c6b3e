/*
 * Captures a snapshot of a secure element endpoint, built once from version info, endpoint
 * parameters, the applet selection result and app info, and adds sync tracking through SyncState.
 * Numeric sizes from the endpoint parameters are turned into strings, and the option flags are
 * wrapped. A personalization branch then decides the seos id, the environment and the sync count.
 * The last server sync date is looked up by the resulting seos id, so every unpersonalized
 * endpoint uses the "0" entry. The string form is cached lazily and drives both equals and
 * hashCode.
 */
package com.assaabloy.mobilekeys.api;

import app.crypto.SessionSettings;
import app.crypto.SyncState;
import app.crypto.VersionInfo;

import com.assaabloy.mobilekeys.api.tsm.Environment;
import com.assaabloy.mobilekeys.api.util.InputValidator;
import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.domain.EndpointParameters;
import com.assaabloy.seos.access.domain.SelectionResult;

import java.util.Date;

/**
 * Information about the crypto endpoint (SEOS applet).
 */
public class EndpointInfo extends SyncState {

    /**
     * True only when the version info was valid at construction.
     */
    private final boolean personalized;
    private final String seosId;
    /**
     * Set to null in both constructor branches, so getUsername always returns null.
     */
    private final String username;
    private final String mobileKeysAPIVersion;
    private final String endpointAppVersion;
    private final String toolsVersion;
    private final String fileSystemVersion;
    private final String javaCardVersion;
    private final String allocatedFileSystemSize;
    private final String currentTopOfFileSystem;
    private final String remainingSpaceInEPROM;
    private final String availableTransientObjectSpace;
    private final EndpointOptionFlags optionFlags;
    private final HashAlgorithm hashAlgorithm;
    private final EncryptionAlgorithm encryptionAlgorithm;
    /**
     * Null for unpersonalized endpoints, in which case getServer and getDirectDownloadURL return
     * null.
     */
    private final Environment environment;
    /**
     * Filled lazily by toString or hashCode on first use and reused afterwards.
     */
    private String stringRepresentation;

    /*
     * Seos id used for an endpoint that is not personalized.
     */
    public static final String UNPERSONALIZED_ENDPOINT_ID = "0";

    public EndpointInfo(VersionInfo versionInfo, Environment environment, EndpointParameters endpointParameters, SelectionResult selectionResult, String mobileKeysAPIVersion, SessionSettings appInfo) {
        this.mobileKeysAPIVersion = mobileKeysAPIVersion;

        // Size values go through InputValidator.nullSafeToString, while the applet version strings
        // below are stored as given.
        this.allocatedFileSystemSize = InputValidator.nullSafeToString(endpointParameters.allocatedFileSystemSize());
        this.availableTransientObjectSpace = InputValidator.nullSafeToString(endpointParameters.remainingTransientObjectSpace());
        this.currentTopOfFileSystem = InputValidator.nullSafeToString(endpointParameters.currentTopOfFileSystem());
        this.endpointAppVersion = endpointParameters.seosAppletVersion();
        this.fileSystemVersion = endpointParameters.fileSystemAppletVersion();
        this.javaCardVersion = endpointParameters.javaCardVersion();
        // Wrapped for every endpoint, personalized or not, so optionFlags is never null after
        // construction.
        this.optionFlags = new EndpointOptionFlags(endpointParameters.optionFlags());
        this.remainingSpaceInEPROM = InputValidator.nullSafeToString(endpointParameters.remainingEpromSize());
        this.toolsVersion = endpointParameters.toolsAppletVersion();
        this.hashAlgorithm = selectionResult.hashAlgorithm();
        this.encryptionAlgorithm = selectionResult.encryptionAlgorithm();

        // Valid version info means the endpoint is personalized: its serial number becomes the
        // seos id and the environment's code becomes the sync count. The environment must be
        // non-null on this path, because code() is called on it.
        if (versionInfo.isValid()) {
            this.personalized = true;
            this.username = null;
            this.seosId = versionInfo.getSerialNumber();
            this.environment = environment;
            setSyncCount(environment.code());
        } else {
            // The environment argument is discarded here, so the server and download URL read as
            // null even if an environment was supplied.
            this.personalized = false;
            this.seosId = EndpointInfo.UNPERSONALIZED_ENDPOINT_ID;
            this.username = null;
            this.environment = null;
        }

        // Runs after the branch so that seosId is already set; for example, an unpersonalized
        // endpoint asks appInfo for the interval stored under "0".
        setLastServerSyncDate(appInfo.getIntervalFor(seosId));
    }

    public String getMobileKeysAPIVersion() {
        return mobileKeysAPIVersion;
    }

    public String getServer() {
        return environment != null ? environment.displayName() : null;
    }

    public String getSeosId() {
        return seosId;
    }

    public String getEndpointAppVersion() {
        return endpointAppVersion;
    }

    /**
     * @return true when the endpoint has a seos id
     */
    public boolean isPersonalized() {
        return personalized;
    }

    public String getUsername() {
        return username;
    }

    public String getDirectDownloadURL() {
        return environment != null ? environment.url() : null;
    }

    public String getToolsVersion() {
        return toolsVersion;
    }

    public String getFileSystemVersion() {
        return fileSystemVersion;
    }

    public String getJavaCardVersion() {
        return javaCardVersion;
    }

    public String getAllocatedFileSystemSize() {
        return allocatedFileSystemSize;
    }

    public String getCurrentTopOfFileSystem() {
        return currentTopOfFileSystem;
    }

    public String getRemainingSpaceInEPROM() {
        return remainingSpaceInEPROM;
    }

    public String getAvailableTransientObjectSpace() {
        return availableTransientObjectSpace;
    }

    public EndpointOptionFlags getOptionFlags() {
        return optionFlags;
    }

    public HashAlgorithm getHashAlgorithm() {
        return hashAlgorithm;
    }

    public EncryptionAlgorithm getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    /**
     * @return the date of the last server sync.
     */
    @Override
    public Date getLastServerSyncDate() {
        // Delegates unchanged to SyncState, which received the value in the constructor.
        return super.getLastServerSyncDate();
    }

    /**
     * Builds the text that equals and hashCode rely on; an absent environment renders as the
     * literal "null", and optionFlags.toString() is called directly because the constructor always
     * sets it.
     */
    private String stringRepresentation() {
        return "EndpointInfo{" +
                "mobileKeysAPIVersion='" + mobileKeysAPIVersion + '\'' +
                ", server='" + (environment != null ? environment.displayName() : "null") + '\'' +
                ", seosId='" + seosId + '\'' +
                ", endpointAppVersion='" + endpointAppVersion + '\'' +
                ", personalized=" + personalized +
                ", username='" + username + '\'' +
                ", directDownloadURL='" + (environment != null ? environment.url() : "null") + '\'' +
                ", toolsVersion='" + toolsVersion + '\'' +
                ", fileSystemVersion='" + fileSystemVersion + '\'' +
                ", javaCardVersion='" + javaCardVersion + '\'' +
                ", allocatedFileSystemSize='" + allocatedFileSystemSize + '\'' +
                ", currentTopOfFileSystem='" + currentTopOfFileSystem + '\'' +
                ", remainingSpaceInEPROM='" + remainingSpaceInEPROM + '\'' +
                ", availableTransientObjectSpace='" + availableTransientObjectSpace + '\'' +
                ", optionFlags=" + optionFlags.toString() +
                ", hashAlgorithm=" + hashAlgorithm +
                ", encryptionAlgorithm=" + encryptionAlgorithm +
                '}';
    }

    @Override
    public String toString() {
        // The first call computes and stores the text; later calls return the stored string.
        if (stringRepresentation == null) {
            stringRepresentation = stringRepresentation();
        }

        return stringRepresentation;
    }

    @Override
    public boolean equals(Object obj) {
        // Two instances are equal when their string forms match, so the comparison covers every
        // printed field but not the sync count or last sync date held in SyncState.
        return obj == this || obj instanceof EndpointInfo && toString().equals(obj.toString());
    }

    @Override
    public int hashCode() {
        // Uses the same lazy fill as toString, so hashCode is derived from the text that equals
        // compares.
        if (stringRepresentation == null) {
            stringRepresentation = stringRepresentation();
        }

        return stringRepresentation.hashCode();
    }
}
