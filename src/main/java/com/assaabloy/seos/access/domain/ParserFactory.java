package com.assaabloy.seos.access.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * The parsers for the SEOS objects known to this library.
 */
final class ParserFactory {

    private ParserFactory() {
    }

    /**
     * @return a new, modifiable list of the registered parsers, the generic {@link DataObject} parser last.
     */
    static List<Parsable> registeredParsers() {
        List<Parsable> parsers = new ArrayList<>();
        parsers.add(new Oid.Parser());
        parsers.add(new Diversifier.Parser());
        parsers.add(new PlainPrivacyKeysetObject.Parser());
        parsers.add(new PlainAuthenticationKeysetObject.Parser());
        parsers.add(new AkeKeysetObject.Parser());
        parsers.add(new AccessListObject.Parser());
        parsers.add(new AuthenticationInfo.Parser());
        parsers.add(new MemoryQuota.Parser());
        parsers.add(new LastAccessedDisabledAdf.Parser());
        parsers.add(new AdfChangedFlag.Parser());
        parsers.add(new Metadata.Parser());
        parsers.add(new EndpointParameters.Parser());
        parsers.add(new SeosHotp.Parser());
        parsers.add(new OtpValue.Parser());
        parsers.add(new OtpCounter.Parser());
        parsers.add(new Otp.OtpParser());
        parsers.add(new SessionKeyDerivationMethodMarker.Parser());
        parsers.add(new DataObject.Parser());
        return parsers;
    }
}
