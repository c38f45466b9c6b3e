package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.TerminalAkeParameters;
import com.assaabloy.seos.access.domain.Adf;
import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.domain.SeosObject;
import com.assaabloy.seos.access.domain.WritableSeosObject;

import java.util.Map;

public final class Commands {

    private Commands() {}

    /**
     * Reads an object from the Seos card
     *
     * @param tagDescription describes the tag and value type of the Seos object to fetch from the card
     * @param <T>            the type of Seos object to fetch from the card
     * @return a command that returns a Seos object when run
     */
    public static <T extends SeosObject> Command<T> getSeosObject(SeosObjects<T> tagDescription) {
        return new GetSeosObjectCommand<>(tagDescription);
    }

    /**
     * Writes an object to the Seos card
     *
     * @param seosObject the object to write to the card
     * @return a command that writes a Seos object when run
     */
    public static Command<Void> putSeosObject(WritableSeosObject seosObject) {
        return new PutData(seosObject);
    }

    /**
     * Sends an application management request command to the card
     *
     * @param adf the update to send to the card
     * @return a command that updates the card's application
     */
    public static Command<Void> applicationManagementRequest(Adf adf) {
        return new AmrCommand(adf);
    }

    /**
     * Removes an application from the card
     *
     * @param oid the {@link Oid} of the application to remove
     * @return a command that removes an application
     */
    public static Command<Void> removeApplication(Oid oid) {
        return new RemoveApplicationCommand(oid);
    }

    /**
     * Update the state of an application
     *
     * @param oid    the {@link Oid} of the application to update the state of
     * @param enable is true enables, false disables the application
     * @return a command that changes the state of an application
     */
    public static Command<Void> enableDisableAdf(Oid oid, boolean enable) {
        return new EnableDisableADFCommand(oid, enable);
    }

    /**
     * Update the selection state of the card
     *
     * @param state the desired state
     * @return a command that changes the state of the card's selection and applications
     */
    public static Command<Void> globalEnableDisableAdfSelection(Oid.State state) {
        switch (state) {
            case ENABLED:
                return new GlobalEnableDisableCommand(true);
            case ENABLED_ONE_USE:
                return new GlobalEnableOnceCommand();
            case DISABLED:
                return new GlobalEnableDisableCommand(false);
            default:
                throw new IllegalArgumentException("Unknown Oid.State: " + state);
        }
    }

    /**
     * Lists all the {@link Oid}s and possibly the metadata of each {@link Oid}, for all applications in the card
     *
     * @param includeMetadata whether to include metadata or not
     * @param onlyChangedApps whether to list only changed applications or not
     * @return {@link Map} with the {@link Oid} as key, and possibly the metadata as value (null if excluded)
     */
    public static Command<Map<Oid, Metadata>> listAdf(boolean includeMetadata, boolean onlyChangedApps) {
        return new ListADFCommand(ListADFCommand.SELECT_ALL_OID, includeMetadata, onlyChangedApps);
    }

    /**
     * Lists an {@link Oid} and possibly the metadata within the {@link Oid}
     *
     * @param oid             the {@link Oid} to list
     * @param includeMetadata whether to include metadata or not
     * @param onlyChangedApps whether to list only changed applications or not
     * @return {@link Map} with the {@link Oid} as key, and possibly the metadata as value (null if excluded)
     */
    public static Command<Map<Oid, Metadata>> listAdfSubset(Oid oid, boolean includeMetadata, boolean onlyChangedApps) {
        return new ListADFCommand(oid, includeMetadata, onlyChangedApps);
    }

    /**
     * Use AKE in terminal mode for mutual authentication and establishing a session.
     *
     * @param lastStepExpecting parameters of the terminal mode AKE
     * @return a command that returns the established session
     */
    public static Command<Session> authenticatedKeyExchangeInTerminalMode(TerminalAkeParameters lastStepExpecting) {
        return new AkeInTerminalModeCommand(lastStepExpecting);
    }

    /**
     * Resets the card's file system.
     *
     * @return a command that resets the file system
     */
    public static Command<Void> resetFilesystem() {
        return new ResetFilesystemCommand();
    }

}
