package app.crypto;

import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.tsm.Environment;
import com.assaabloy.mobilekeys.common.invitation.InvitationCode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DefaultSettings extends Environment {
    private static final DefaultSettings ENV_CODE_1 = new DefaultSettings(StringTable.decodeSimple("", '\u00d3', '\u0000'), StringTable.decodeSimple("", '\u00ce', '\u0002'), 1, StringTable.decodeTriple("", 'j', '\u0098', '\u0003'));
    private static final DefaultSettings ENV_CODE_2 = new DefaultSettings(StringTable.decodeSimple("", '!', '\u0002'), StringTable.decodeSimple("", '$', '\u0005'), 2, StringTable.decodeSimple("", '\u00c7', '\u0003'));
    private static final DefaultSettings ENV_CODE_3 = new DefaultSettings(StringTable.decodeSimple("", '`', '\u0002'), StringTable.decodeSimple("", '\u0092', '\u0003'), 3, StringTable.decodeTriple("", '\u00e8', '\u00c9', '\u0002'));
    private static final DefaultSettings ENV_CODE_6 = new DefaultSettings(StringTable.decodeTriple("", '\u009c', '\u0012', '\u0002'), StringTable.decodeSimple("", '\u00bb', '\u0001'), 6, StringTable.decodeSimple("", '\u00b9', '\u0004'));
    public static final List<Environment> ALL_ENVIRONMENTS = Collections.unmodifiableList(Arrays.asList(PROD, INTEGRATION, ENV_CODE_6, ENV_CODE_1, ENV_CODE_2, ENV_CODE_3));
    private static final int MAX_CODE = 15;

    public DefaultSettings(String displayName, String identifier, String url) {
        super(displayName, identifier, url);
    }

    private DefaultSettings(String displayName, String identifier, int code, String url) {
        super(displayName, identifier, code, url);
    }

    public static Environment fromCode(int code) {
        if (code == 4) {
            throw new IllegalArgumentException(StringTable.decodeSimple("", '\u00a5', '\u0000'));
        } else if (code < 0 || code > 15) {
            throw new IllegalArgumentException(StringTable.decodeTriple("", '\u00df', '{', '\u0000'));
        } else {
            Environment env = null;
            for (Environment environment : ALL_ENVIRONMENTS) {
                if (environment.code() == code) {
                    env = environment;
                }
            }
            if (env != null) {
                return env;
            }
            throw new IllegalArgumentException(StringTable.decodeSimple("", '\u00ff', '\u0004') + code);
        }
    }

    public static Environment fromDisplayName(String displayName) {
        Environment env = NONE;
        for (Environment environment : ALL_ENVIRONMENTS) {
            if (environment.displayName().equals(displayName)) {
                env = environment;
            }
        }
        return env;
    }

    public static void checkCode(int code, Environment configured) throws ApiException {
        if (code != configured.code()) {
            throw new ApiException(InternalErrorCode.UNKNOWN_INVITATION_CODE);
        }
    }

    public static void verifyPersonalizedEnvironment(Environment configured, EndpointInfo endpointInfo) throws ApiException {
        if (endpointInfo.isPersonalized() && endpointInfo.getSyncCount() != configured.code()) {
            throw new ApiException(InternalErrorCode.UNKNOWN_INVITATION_CODE);
        }
    }

    public static void verifyInvitationCode(Environment configured, String invitationCode) throws ApiException {
        checkCode(InvitationCode.environmentFromCode(invitationCode), configured);
    }

    public static Environment environmentFromInvitationCode(String invitationCode) throws ApiException {
        try {
            return fromCode(InvitationCode.environmentFromCode(invitationCode));
        } catch (IllegalArgumentException e) {
            throw new ApiException(InternalErrorCode.UNKNOWN_INVITATION_CODE);
        }
    }
}
