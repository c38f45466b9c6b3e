package app.crypto;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.util.SeosException;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MobileKeyLister {
    private final SeosSecureElement sessionFactory;

    public MobileKeyLister(SeosSecureElement sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    public List<MobileKey> listKeys() throws SessionException {
        return queryKeys(false);
    }

    public List<MobileKey> listAllKeys() throws SessionException {
        return queryKeys(true);
    }

    private List<MobileKey> queryKeys(boolean includeHidden) throws SessionException {
        Session session = null;
        try {
            session = this.sessionFactory.openSession(MobileKeys.ADMIN_SESSION_PARAMS);
            Map<Oid, Metadata> adfs = fetchAdfMetadata(session, includeHidden);
            List<MobileKey> mobileKeys = toMobileKeys(adfs);
            return mobileKeys;
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    private Map<Oid, Metadata> fetchAdfMetadata(Session session, boolean includeHidden) {
        try {
            CommandResult result = session.execute(Commands.listAdf(true, includeHidden));
            ResultChecker.throwIfFailed(result, StringDecoder.decodeTriple("", '\u0084', '\f', '\u0001'));
            return (Map) result.responseData();
        } catch (SeosException e) {
            throw new SecureElementException(StringDecoder.decodeTriple("", '\u00c8', '\u00a4', '\u0003'), e);
        } catch (Exception e2) {
            throw new ApiException(InternalErrorCode.UNKNOWN_ERROR, e2);
        }
    }

    private List<MobileKey> toMobileKeys(Map<Oid, Metadata> metadata) {
        List<MobileKey> mobileKeys = new LinkedList();
        for (Map.Entry<Oid, Metadata> entry : metadata.entrySet()) {
            mobileKeys.add(new MobileKey((Oid) entry.getKey(), (Metadata) entry.getValue()));
        }
        return mobileKeys;
    }
}
