package app.crypto;

import android.os.Handler;
import android.os.Looper;

import app.util.StringCipher;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Semaphore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a dedicated thread with a Looper and a Handler bound to it.
 */
public class LooperThread extends HandlerBase {

  private static final Logger log = LoggerFactory.getLogger(LooperThread.class);

  private final Thread thread;

  private final Semaphore readySignal;

  public LooperThread(String name) {
    thread = new Thread() {
      public void run() {
        Looper.prepare();
        handler = new Handler();
        readySignal.release();
        Looper.loop();
      }
    };

    thread.setName(name);
    readySignal = new Semaphore(0);
  }

  /**
   * Creates a new LooperThread with the given name and starts it.
   */
  public static final TaskExecutor create(String name) {
    return new LooperThread(name).startAndWait();
  }

  public boolean isThreadAlive() {
    return thread.isAlive();
  }

  public void restart() {

    handler.post(new QuitRunnable());
  }

  private TaskExecutor startAndWait() {
    try {
      // Invokes a Thread method looked up by name on the looper thread
      Method method = Thread.class.getMethod(StringCipher.decode("", 'q', '\u0002'));
      try {
        method.invoke(thread, new Object[0]);
      } catch (InvocationTargetException e) {
        throw e.getCause();
      }

      while (handler == null) readySignal.tryAcquire();

      return this;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  private class QuitRunnable implements Runnable {
    @Override
    public void run() {
      try {
        log.debug(StringTable.decodeSimple("", 'Q', '\0'));
        handler.getLooper().quit();
      } catch (Exception e) {
      }
    }
  }
}
