package app.crypto;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.assaabloy.mobilekeys.api.EventReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardState {
    private static final Logger log = LoggerFactory.getLogger(CardState.class);
    private static final Object LOCK = new Object();
    private static final Map<Class<?>, Set<EventReceiver>> receivers = new HashMap<>();
    private static CardState instance;
    private final Handler handler;

    private CardState(Context context) {
        class MainHandler extends Handler {
            public MainHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                if (!CardState.dispatchMessage(CardState.this, (EventMessage) msg.obj)) {
                    super.handleMessage(msg);
                }

            }
        }

        this.handler = new MainHandler(context.getMainLooper());
    }

    public static CardState getInstance(Context context) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new CardState(context.getApplicationContext());
            }

            return instance;
        }
    }

    public void post(Object event) {
        synchronized (receivers) {
            if (receivers.get(event.getClass()) != null) {
                EventMessage msg = new EventMessage();
                msg.payload = event;
                Message message = this.handler.obtainMessage(0, msg);
                this.handler.sendMessage(message);
            }

        }
    }

    public void register(EventReceiver receiver, Class<?> eventClass) {
        synchronized (receivers) {
            log.debug(StringDecoder.decodeSimple("", '\u00e1', '\u0003'), receiver);
            Set<EventReceiver> set = receivers.get(eventClass);
            if (set == null) {
                set = new HashSet<>();
                receivers.put(eventClass, set);
            }

            set.add(receiver);
        }
    }

    public void unregister(EventReceiver receiver, Class<?> eventClass) {
        synchronized (receivers) {
            log.debug(StringDecoder.decodeSimple("", '\u00ec', '\u0004'), receiver);
            Set<EventReceiver> set = receivers.get(eventClass);
            if (set != null) {
                set.remove(receiver);
                if (set.isEmpty()) {
                    receivers.remove(eventClass);
                }
            }

        }
    }

    private boolean dispatch(EventMessage message) {
        synchronized (receivers) {
            boolean delivered = false;
            Set<EventReceiver> set = receivers.get(message.payload.getClass());
            if (set != null && !set.isEmpty()) {
                List<EventReceiver> snapshot = new ArrayList<>(set);
                log.trace(StringDecoder.decodeSimple("", '/', '\u0004'), message.payload.getClass().getSimpleName(), receivers.size());

                for (EventReceiver receiver : snapshot) {
                    delivered = true;
                    receiver.onEvent(message.payload);
                }
            }

            return delivered;
        }
    }

    public static boolean dispatchMessage(CardState bus, EventMessage message) {
        return bus.dispatch(message);
    }

    private static class EventMessage {
        public Object payload;

        private EventMessage() {
        }
    }
}
