/*
 * Puts a list of child opening triggers behind one ManualOpeningTrigger. The lifecycle calls and
 * range and session events that the base class lets through are passed on to each child, in list
 * order, while holding the list's lock. On a scan, each child is asked in turn. The first action
 * other than NONE whose dispatch result is not NOT_HANDLED is returned. If no child gives one, a
 * NOT_HANDLED binding with the default no-opening action is returned.
 */
package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;

import app.crypto.CancelCallback;
import app.crypto.OpeningDispatcher;
import app.crypto.ReaderTriggerBinding;
import app.crypto.ResultCallback;
import app.crypto.ScanOutcome;

import java.util.ArrayList;
import java.util.List;

/**
 * Mediator for @{OpeningTrigger}s that decides what reader to open.
 */
public class OpeningTriggerMediator extends ManualOpeningTrigger {
    /**
     * Shared by every method here and used as its own lock, so changes to the list never overlap
     * with a loop over the children.
     */
    private final List<OpeningTrigger> openingTriggers = new ArrayList<OpeningTrigger>();

    /**
     * Add a new opening trigger to the set of opening triggers.
     *
     * @param openingTrigger Opening trigger to add.
     */
    public void add(final OpeningTrigger openingTrigger) {
        synchronized (openingTriggers) {
            // Removing first keeps each trigger in the list at most once. Adding a trigger that is
            // already present moves it to the end, so it is asked last on each scan.
            openingTriggers.remove(openingTrigger);
            openingTriggers.add(openingTrigger);

            // Brings a new child up to the mediator's current state. The child's create runs
            // onCreate only the first time, so calling it again after an earlier create only swaps
            // in the scanner.
            if (isCreated()) {
                openingTrigger.create(getBleScanner());
            }

            // A child added while the mediator is stopped or disabled is started later through
            // onStart or setEnabled(true).
            if (isEnabled() && isStarted()) {
                openingTrigger.start();
            }
        }
    }

    /**
     * Add a list of opening triggers to the set of opening triggers.
     *
     * @param openingTriggers Opening triggers to add.
     */
    public void addAll(final List<OpeningTrigger> openingTriggers) {
        for (OpeningTrigger trigger : openingTriggers) {
            add(trigger);
        }
    }

    /**
     * Remove a single opening trigger.
     *
     * @param openingTrigger Opening trigger to remove.
     */
    public void remove(final OpeningTrigger openingTrigger) {
        synchronized (openingTriggers) {
            // Destroy runs only if the trigger was in the list, so removing an unknown trigger
            // leaves it untouched.
            if (openingTriggers.remove(openingTrigger)) {
                openingTrigger.destroy();
            }
        }
    }

    /**
     * Remove a set of opening triggers.
     *
     * @param openingTriggers Opening triggers to remove.
     */
    public void removeAll(final List<OpeningTrigger> openingTriggers) {
        for (OpeningTrigger trigger : openingTriggers) {
            remove(trigger);
        }
    }

    /**
     * Remove all opening triggers.
     */
    public void clear() {
        // Works on a copy, because remove changes the live list and looping over that list
        // directly would fail during the loop.
        removeAll(getOpeningTriggers());
    }

    /**
     * @return A non null list, representing all openingTriggers.
     */
    public List<OpeningTrigger> getOpeningTriggers() {
        synchronized (openingTriggers) {
            return new ArrayList<OpeningTrigger>(openingTriggers);
        }
    }

    @Override
    public OpeningTriggerAction onScanReceived(final Reader reader) {
        // Passes a null context, since this public override has none to give.
        return onScanReceivedInternalNetworkAware(null, reader).getAction();
    }

    public ReaderTriggerBinding onScanReceivedInternal(final Context context, final Reader reader) {
        return onScanReceivedInternalNetworkAware(context, reader);
    }

    /**
     * @param reader Detected reader.
     * @return The first result from the children openingTriggers that was handled, otherwise
     * a not handled result with the default action.
     */
    private ReaderTriggerBinding onScanReceivedInternalNetworkAware(final Context context,
                                                                    Reader reader) {
        synchronized (openingTriggers) {
            for (OpeningTrigger trigger : openingTriggers) {
                OpeningTriggerAction openingTriggerAction = trigger.scanReceived(reader);
                // Triggers that answer NONE are skipped without a dispatch.
                if (openingTriggerAction.action() != OpeningTriggerAction.OpeningAction.NONE) {
                    ReaderTriggerBinding internal = getInternalOpeningTriggerAction(context, trigger, openingTriggerAction);
                    // A cancelled dispatch returns NOT_HANDLED, so the loop moves on to the next
                    // trigger instead of stopping.
                    if (internal.getConfig() != ScanOutcome.NOT_HANDLED) {
                        return internal;
                    }
                }
            }
        }

        // ManualOpeningTrigger does not override onScanReceived, so this is OpeningTrigger's
        // default no-opening action.
        return new ReaderTriggerBinding(ScanOutcome.NOT_HANDLED, super.onScanReceived(reader), reader);
    }

    private ReaderTriggerBinding getInternalOpeningTriggerAction(final Context context,
                                                                 final OpeningTrigger openingTrigger,
                                                                 final OpeningTriggerAction openingTriggerAction) {
        // A one-element array lets the anonymous callbacks write the outcome. It is read as soon
        // as dispatch returns, so a callback that runs later does not change the returned binding,
        // which then stays PENDING.
        final ScanOutcome[] outcome = new ScanOutcome[]{ScanOutcome.PENDING};

        OpeningDispatcher.dispatch(
            context,
            openingTrigger,
            openingTriggerAction.openingType(), openingTriggerAction.reader(),
            new ResultCallback() {
                @Override
                public void run(final Reader reader,
                                final OpeningType openingType,
                                final boolean methodDispatch) {
                    // For example, methodDispatch true gives OPENED and false gives FAILED.
                    outcome[0] = methodDispatch ? ScanOutcome.OPENED : ScanOutcome.FAILED;
                }
            },
            new CancelCallback() {
                @Override
                public void run() {
                    outcome[0] = ScanOutcome.NOT_HANDLED;
                }
            });

        return new ReaderTriggerBinding(outcome[0], openingTriggerAction, openingTriggerAction.reader());
    }

    @Override
    public void onSessionFinished(final String deviceAddress,
                                  final OpeningStatus openingStatus,
                                  final OpeningType openingType) {
        synchronized (openingTriggers) {
            for (OpeningTrigger openingTrigger : openingTriggers) {
                openingTrigger.sessionFinished(deviceAddress, openingStatus, openingType);
            }
        }
    }

    @Override
    public void onNoReadersInRange() {
        synchronized (openingTriggers) {
            for (OpeningTrigger openingTrigger : openingTriggers) {
                openingTrigger.noReadersInRange();
            }
        }
    }

    @Override
    public void onReadersInRange() {
        synchronized (openingTriggers) {
            for (OpeningTrigger openingTrigger : openingTriggers) {
                openingTrigger.readersInRange();
            }
        }
    }

    @Override
    public void onCreate() {
        // The scanner is read once, so every child receives the same instance.
        final BleScanner scanner = getBleScanner();
        synchronized (openingTriggers) {
            for (OpeningTrigger openingTrigger : openingTriggers) {
                openingTrigger.create(scanner);
            }
        }
    }

    @Override
    public void onStart() {
        synchronized (openingTriggers) {
            // Reached from start, or from setEnabled(true) once the mediator is started and
            // created.
            for (OpeningTrigger openingTrigger : openingTriggers) {
                openingTrigger.start();
            }
        }
    }

    @Override
    public void onStop() {
        synchronized (openingTriggers) {
            for (OpeningTrigger openingTrigger : openingTriggers) {
                openingTrigger.stop();
            }
        }
    }

    @Override
    public void onDestroy() {
        synchronized (openingTriggers) {
            for (OpeningTrigger openingTrigger : openingTriggers) {
                // Each child's destroy stops it first. Children stay in the list, so a later
                // create on the mediator sets them up again.
                openingTrigger.destroy();
            }
        }
    }
}
