/*
 * Fetches one typed object from the card. A SeosObjects description supplies the tag.
 * createCommand puts the tag's encoded bytes into a get-data APDU, and parseResponse reads the
 * reply back as an object of that tag and hands it to the caller as T. The command reports that
 * secure messaging is supported.
 */
package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.domain.SelectionResult;
import com.assaabloy.seos.access.domain.SeosInputStream;
import com.assaabloy.seos.access.domain.SeosObject;
import com.assaabloy.seos.access.util.SeosException;

import java.io.IOException;

/**
 * A card command to retrieve Seos Objects
 */
class GetSeosObjectCommand<T extends SeosObject> implements Command<T> {

    private final SeosObjects<T> objectDescription;

    /**
     * @param objectDescription An instance of SeosObjects description, which describes the type of Seos Object
     *                          to fetch from the card
     */
    GetSeosObjectCommand(SeosObjects<T> objectDescription) {
        this.objectDescription = objectDescription;
    }

    /**
     * {@inheritDoc}
     *
     * @return - command to retrieve SEOS objects
     */
    @Override
    public ApduCommand createCommand(SelectionResult selectionResult) {
        return SeosApduFactory.getDataCommand(objectDescription.tagDescriptor().asBytes());
    }

    @Override
    public T parseResponse(byte[] responseData) {
        try {
            // The reader is given the requested tag, so the object it reads is the one for that
            // tag.
            SeosObject seosObject = new SeosInputStream(responseData).readObject((objectDescription.tagDescriptor().tag()));
            if (seosObject != null) {
                return (T) seosObject;
            }

        } catch (ClassCastException cce) {
            throw new SeosException("Invalid Seos object class", cce);
        } catch (IOException e) {
            // Read failures come back as a SeosException with the IOException as its cause.
            throw new SeosException("Failed to read command result", e);
        }
        // Reached only when the reader returns null. In that case the command yields null instead
        // of throwing.
        return null;
    }

    @Override
    public boolean supportsSecureMessaging() {
        return true;
    }

    @Override
    public String toString() {
        return "Get Data {" +
                "tag=" + objectDescription.tagDescriptor().tag().toHexString() +
                '}';
    }
}
