/*
 * Contract for a connection-like processor: state queries, payload reads, error text, closing and
 * data encryption.
 */
package app.crypto;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ProcessorResult {
    boolean isConnected();
    boolean isBusy();

    int getMaxPayloadSize();

    /**
     * Возвращает payload ИЛИ {@code null}, если данных нет.
     */
    @Nullable
    byte[] readPayload();

    @Nullable
    String getErrorMessage();

    void close();

    /**
     * Per the annotations, takes and returns non-null arrays.
     */
    @NotNull
    byte[] encrypt(@NotNull byte[] data);
}
