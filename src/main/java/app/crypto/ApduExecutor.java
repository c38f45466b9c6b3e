/*
 * Serializes every call into the card backend onto one worker thread and blocks the caller until
 * that work finishes. Each interface method wraps a CardFacade call in a Callable and passes it to
 * runOnExecutor, which submits it, waits on the Future and turns failures into
 * CardStatusException. buildCommand registers a listener for an applet key and then delivers an
 * APDU to it while that key is temporarily selected.
 */
package app.crypto;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * APDU executor.
 */
public class ApduExecutor implements CardChannel {

    /**
     * Single-thread executor owned by this instance, so tasks from different callers run one at a
     * time in submission order and selection changes cannot interleave.
     */
    private final ExecutorService executor;

    /**
     * Switches the shared CardFacade backend to SecureChannelImpl before any task runs; later
     * instances leave an already switched backend as it is.
     */
    public ApduExecutor() {
        CardFacade.initBackend();
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Registers the listener under the key in the applet registry and returns the same key; a null
     * listener is reported with reason 1 before anything is registered.
     */
    private FixedByteArray storeKey(FixedByteArray key, ResponseListener listener)
            throws CardStatusException {
        if (listener == null) {
            CardStatusException.throwReason((short) 1);
        }
        CardFacade.getApplets().registerApplet(key, listener);
        return key;
    }

    /**
     * Delivers the APDU range to the listener registered for key while key is the selected AID,
     * then restores the previous selection in the finally block so the caller's selection survives
     * both success and failure; any exception raised along the way is reported as ERROR_INTERNAL.
     */
    private FixedByteArray transmitInternal(
            FixedByteArray key, byte[] apdu, short offset, byte length)
            throws CardStatusException {
        FixedByteArray currentSelection = CardFacade.getApplets().getSelectedAid();
        try {
            // Select the target applet
            CardFacade.getApplets().setSelectedAid(key);
            ResponseListener listener = CardFacade.getApplets().getAppletContext(key);
            if (listener == null) {
                CardStatusException.throwReason((short) 4);
            }
            // Transmit APDU to the applet
            listener.onApduResponse(apdu, offset, length);
        } catch (Exception e) {
            CardStatusException.throwReason(CardFacade.ERROR_INTERNAL);
        } finally {
            CardFacade.getApplets().setSelectedAid(currentSelection);
        }
        return key;
    }

    @Override
    public FixedByteArray encryptCommand(FixedByteArray key, ResponseListener listener)
            throws CardStatusException {
        // buildCommand already runs on the executor; submitting from inside the single worker would block forever
        return buildCommand(key, listener, new byte[0], (short) 0, (byte) 0);
    }

    /**
     * Registration and delivery run as one task, so no other queued task can run between storing
     * the key and transmitting to it.
     */
    @Override
    public FixedByteArray buildCommand(
            FixedByteArray key, ResponseListener listener, byte[] apdu,
            short offset, byte length) throws CardStatusException {
        return runOnExecutor(executor, new Callable<FixedByteArray>() {
            @Override
            public FixedByteArray call() throws Exception {
                ApduExecutor.this.storeKey(key, listener);
                return transmitInternal(key, apdu, offset, length);
            }
        });
    }

    @Override
    public ByteEncodable decryptResponse(FixedByteArray key) throws CardStatusException {
        return runOnExecutor(executor, new Callable<ByteEncodable>() {
            @Override
            public ByteEncodable call() throws Exception {
                return CardFacade.wrap(key);
            }
        });
    }

    @Override
    public ByteEncodable parseResponse(ApduFields response) {
        return runOnExecutor(executor, new Callable<ByteEncodable>() {
            @Override
            public ByteEncodable call() throws Exception {
                return CardFacade.unwrap(response);
            }
        });
    }

    @Override
    public ByteEncodable unwrapResponse(ApduFields context) throws CardStatusException {
        return runOnExecutor(executor, new Callable<ByteEncodable>() {
            @Override
            public ByteEncodable call() throws Exception {
                return CardFacade.decrypt(context);
            }
        });
    }

    @Override
    public void reset() {
        runOnExecutor(executor, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                CardFacade.getApplets().reset();
                return null;
            }
        });
    }

    /**
     * The reset task has finished before the clear task is queued, because runOnExecutor waits for
     * each result; the registry is therefore reset first, then cleared.
     */
    @Override
    public void disconnect() {
        reset();
        runOnExecutor(executor, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                CardFacade.getApplets().clear();
                return null;
            }
        });
    }

    @Override
    public FixedByteArray createApdu(final byte[] buffer, final short offset, final byte length) {
        return runOnExecutor(executor, new Callable<FixedByteArray>() {
            @Override
            public FixedByteArray call() throws Exception {
                return CardFacade.createApdu(buffer, offset, length);
            }
        });
    }

    @Override
    public CardSession extractStatus(final FixedByteArray aid) {
        return runOnExecutor(executor, new Callable<CardSession>() {
            @Override
            public CardSession call() throws Exception {
                return CardFacade.getApplets().getAppletInstance(aid);
            }
        });
    }

    @Override
    public void setSequence(final byte mode) {
        runOnExecutor(executor, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                CardFacade.setMode(mode);
                return null;
            }
        });
    }

    /**
     * Submits task and waits for it. An interrupt restores the thread's interrupt flag and reports
     * SW_UNKNOWN; a CardStatusException thrown inside the task reaches the caller unchanged, and
     * any other failure becomes SW_UNKNOWN.
     */
    public <T> T runOnExecutor(ExecutorService executor, Callable<T> task) {
        Future<T> future = executor.submit(task);
        try {
            return future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new CardStatusException(CipherConstants.SW_UNKNOWN);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof CardStatusException) {
                throw (CardStatusException) e.getCause();
            }
            throw new CardStatusException(CipherConstants.SW_UNKNOWN);
        }
    }
}
