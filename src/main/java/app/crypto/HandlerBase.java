package app.crypto;

import android.os.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class HandlerBase implements TaskExecutor {
    public Handler handler;
    private boolean finished = false;
    private static final Logger log = LoggerFactory.getLogger(LooperThread.class);

    public HandlerBase() {
    }

    @Override
    public boolean offerTask(Runnable task) {
        boolean delivered = false;
        try {
            if (!finished) {
                handler.post(task);
                delivered = true;
            } else {
                log.warn(StringDecoder.decodeWithOffset("", ')', '\u00cb', '\u0002'));
            }
        } catch (Exception e) {
            log.warn(StringDecoder.decodeWithOffset("", '\u00b5', '7', '\u0003'), e);
        }

        return delivered;
    }

    @Override
    public boolean offerTaskWithTimeout(Runnable task, long timeoutMillis) {
        boolean delivered = false;
        try {
            if (!finished) {
                handler.postDelayed(task, timeoutMillis);
                delivered = true;
            } else {
                log.warn(StringDecoder.decode("", '(', '\u0002'));
            }
        } catch (Exception e) {
            log.warn(StringDecoder.decode("", '\u00b2', '\u0001'), e);
        }

        return delivered;
    }

    @Override
    public boolean putTask(Runnable task) {
        boolean delivered = false;
        try {
            if (!finished) {
                if (isTaskQueueClosed()) {
                    task.run();
                } else {
                    handler.postAtFrontOfQueue(task);
                }
                delivered = true;
            } else {
                log.warn(StringDecoder.decode("", '\u00d9', '\u0004'));
            }
        } catch (Exception e) {
            log.warn(StringDecoder.decodeWithOffset("", '\u00e5', '(', '\u0003'), e);
        }
        return delivered;
    }

    @Override
    public boolean putTaskWithTimeout(Runnable task, long timeoutMillis) {
        return removeTask(task) & offerTaskWithTimeout(task, timeoutMillis);
    }

    @Override
    public boolean enqueueTask(Runnable task) {
        return removeTask(task) & putTask(task);
    }

    @Override
    public boolean enqueueTaskFirst(Runnable task) {
        return removeTask(task) & putTask(task);
    }

    @Override
    public boolean removeTask(Runnable runnable) {
        boolean success = false;
        try {
            if (!finished) {
                handler.removeCallbacks(runnable);
                success = true;
            }
        } catch (Exception e) {
            log.warn(StringDecoder.decodeWithOffset("", '\u00e4', '\u00c9', '\0'), e);
        }
        return success;
    }

    @Override
    public boolean isTaskQueueEmpty() {
        return cancelTask(null);
    }

    @Override
    public boolean cancelTask(final Runnable shutdownTask) {
        boolean finished = false;
        try {
            if (!this.finished) {
                this.finished = true;

                handler.removeCallbacksAndMessages(null);

                if (shutdownTask != null) {
                    handler.post(shutdownTask);
                }

                onFinish();

                finished = true;
            }
        } catch (Exception e) {
            log.warn(StringDecoder.decode("", ',', '\0'), e);
        }

        return finished;
    }

    public void onFinish() {
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public boolean isTaskQueueClosed() {
        return Thread.currentThread().equals(handler.getLooper().getThread());
    }

    public Handler getHandler() {
        return handler;
    }

}
