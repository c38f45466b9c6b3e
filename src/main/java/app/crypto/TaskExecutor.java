/*
 * Declares operations that queue, remove or cancel Runnable tasks, each reporting the outcome as a
 * boolean; LooperThread.create returns an instance backed by its started looper thread.
 */
package app.crypto;

/**
 * Interface for executing and managing tasks.
 */
public interface TaskExecutor {

  boolean enqueueTaskFirst(Runnable task);

  boolean offerTaskWithTimeout(Runnable task, long timeout);

  boolean putTask(Runnable task);

  boolean putTaskWithTimeout(Runnable task, long timeout);

  boolean enqueueTask(Runnable task);

  boolean offerTask(Runnable task);

  boolean removeTask(Runnable task);

  boolean isTaskQueueEmpty();

  boolean cancelTask(Runnable task);

  boolean isFinished();

  boolean isTaskQueueClosed();
}
