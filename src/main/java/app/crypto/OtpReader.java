package app.crypto;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.seos.access.Select;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.auth.DisabledPrivacyKeyset;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.commands.SeosObjects;
import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.OtpCounter;
import com.assaabloy.seos.access.domain.OtpValue;

public class OtpReader {

    private final SeosSecureElement sessionFactory;
    private final MobileKey mobileKey;

    public OtpReader(SeosSecureElement sessionFactory, MobileKey mobileKey) {
        this.sessionFactory = sessionFactory;
        this.mobileKey = mobileKey;
    }

    public String readOtpValue() throws SessionException {
        Session session = null;

        String otpValue;
        try {
            SessionParameters.Builder builder = (new SessionParameters.Builder()).setSelection(Select.extendedSelectAdf(this.mobileKey.getIdentifier().oid()));
            builder.setPrivacyKeyset(new DisabledPrivacyKeyset(KeyNumber.KEY_0));
            SessionParameters sessionParameters = builder.build();
            session = this.sessionFactory.openSession(sessionParameters);
            CommandResult otpValueResult = session.execute(Commands.getSeosObject(SeosObjects.OTP_VALUE));
            ResultChecker.throwIfFailed(otpValueResult, StringDecoder.decodeTriple("", '}', '^', '\u0002'));
            if (!otpValueResult.hasResponseData()) {
                throw new SecureElementException(StringDecoder.decodeSimple("", '\u001a', '\u0003') + this.mobileKey);
            }

            otpValue = ((OtpValue)otpValueResult.responseData()).formatted();
        } finally {
            if (session != null) {
                session.close();
            }

        }

        return otpValue;
    }

    public long readOtpCounter() throws SessionException {
        Session session = null;

        long otpCounter;
        try {
            SessionParameters.Builder builder = (new SessionParameters.Builder()).setSelection(Select.extendedSelectAdf(this.mobileKey.getIdentifier().oid()));
            builder.setPrivacyKeyset(new DisabledPrivacyKeyset(KeyNumber.KEY_0));
            SessionParameters sessionParameters = builder.build();
            session = this.sessionFactory.openSession(sessionParameters);
            CommandResult otpCounterResult = session.execute(Commands.getSeosObject(SeosObjects.OTP_COUNTER_VALUE));
            ResultChecker.throwIfFailed(otpCounterResult, StringDecoder.decodeTriple("", ',', '\u0098', '\u0001'));
            if (!otpCounterResult.hasResponseData()) {
                throw new SecureElementException(StringDecoder.decodeSimple("", '\u00d8', '\u0002') + this.mobileKey);
            }

            otpCounter = ((OtpCounter)otpCounterResult.responseData()).counter();
        } finally {
            if (session != null) {
                session.close();
            }

        }

        return otpCounter;
    }
}
