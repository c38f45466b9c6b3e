/*
 * Maps integers onto the range 2048 to 65535, a span of 63488 values: mixWord wraps any int into
 * it, applyShift turns a value back into a zero-based offset, readIndex reports the span size and
 * isValid tests membership.
 */
package app.crypto;

public final class LengthCodec extends CipherMode
{
  private static final int SHORT_FORM_LIMIT = 2048;

  private static final int LONG_FORM_LIMIT = 65536;

  private static final int MAX_LENGTH_VALUE = 63488;

  // Non-negative remainder of count divided by modulus
  private static int positiveModulo(int count, int modulus) {
    int remainder = count % modulus;
    while (remainder < 0) {
      remainder += modulus;
    }
    return remainder;
  }

  // State changed by the consistency checks below
  public static int modeCounter = 20;
  public static int modeFlag = 0;
  public static int modeStep = 1;
  public static int modeModulus = 2;

  @Override
  public int readIndex()
  {
    // With the starting fields, (20 + 1) * 20 % 2 is 0, equal to modeFlag, so the fields keep
    // their values and only the constant is returned.
    if ((modeCounter + modeStep) * modeCounter % modeModulus != modeFlag) {
      modeCounter = 96;
      modeFlag = 64;
    }
    return MAX_LENGTH_VALUE;
  }

  @Override
  public int applyShift(int index)
  {
    return index - SHORT_FORM_LIMIT;
  }

  @Override
  public int mixWord(int index)
  {
    // positiveModulo keeps negatives in range: -1 becomes 63487 and then 65535, while 63490
    // becomes 2 and then 2050.
    int modulus = positiveModulo(index, MAX_LENGTH_VALUE);
    if ((modeCounter + modeStep) * modeCounter % modeModulus != modeFlag) {
      modeCounter = 35;
      modeFlag = getOffsetA();
    }
    return modulus + SHORT_FORM_LIMIT;
  }

  @Override
  public boolean isValid(int index)
  {
    if (index < SHORT_FORM_LIMIT) {
      return false;
    }
    if (index < LONG_FORM_LIMIT) {
      return true;
    }
    if ((LengthCodec.modeCounter + modeStep) * LengthCodec.modeCounter % modeModulus != modeFlag) {
      LengthCodec.modeCounter = getOffsetA();
      modeFlag = 65;
      int counter = LengthCodec.modeCounter;
      switch (counter * (counter + modeStep) % modeModulus) {
        case 0:
          break;
        default:
          LengthCodec.modeCounter = 14;
          modeFlag = getOffsetA();
      }
    }
    return false;
  }
  public static int getOffsetA() { return 37; }
  public static int getOffsetB() { return 1; }
}
