package app.crypto;

import com.assaabloy.mobilekeys.api.MobileKey;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReadbackUrlNotifier {

    private static final Logger logger = LoggerFactory.getLogger(ReadbackUrlNotifier.class);

    private final SeosSecureElement secureElement;

    public ReadbackUrlNotifier(SeosSecureElement secureElement) {
        this.secureElement = secureElement;
    }

    public synchronized void notifyReadbacks() {
        try {
            MobileKeyLister lister = new MobileKeyLister(this.secureElement);
            List mobileKeys = lister.listAllKeys();
            sendReadbacks(mobileKeys);
        } catch (Exception e) {
            logger.warn(StringDecoder.decodeTriple("", 'P', '#', '\u0002'), e);
        }

    }

    private void sendReadbacks(List<MobileKey> mobileKeys) {
        Iterator iterator = mobileKeys.iterator();

        while (iterator.hasNext()) {
            MobileKey mobileKey = (MobileKey) iterator.next();

            try {
                String readbackURL = mobileKey.getReadbackURL();
                if (readbackURL != null && readbackURL.length() > 0) {
                    ReadbackHandler readbackHandler = new ReadbackHandler(this.secureElement, mobileKey.getExternalId(), mobileKey.getIdentifier().value());
                    readbackHandler.performReadback(readbackURL);
                }
            } catch (Exception e) {
                logger.warn(StringDecoder.decodeSimple("", '\u00dd', '\u0002') + mobileKey.getIdentifier().value(), e);
            }
        }

    }
}
