/*
 * Turns one non-null sequence of APDU messages into another, also non-null.
 */
package app.crypto;

import org.jetbrains.annotations.NotNull;

public interface ItemMapper {

  @NotNull Iterable<ApduMessage> mapAll(@NotNull Iterable<? extends ApduMessage> apduMessages);
}
