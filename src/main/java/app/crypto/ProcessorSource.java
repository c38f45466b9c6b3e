/*
 * Interface that supplies a CardConnection, annotated as never returning null.
 */
package app.crypto;

import org.jetbrains.annotations.NotNull;

public interface ProcessorSource {
    @NotNull
    CardConnection getProcessor();
}
