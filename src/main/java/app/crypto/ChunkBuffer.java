/*
 * Holds a reference value of up to chunkSize bytes and checks candidate byte ranges against it
 * under a retry counter. loadBuffer sets the value and refills the counter to chunkCount; each
 * validateResponse call made while the counter is nonzero spends one try, and a match sets the
 * complete flag and refills the counter. isReady and release let callers test and then clear a
 * success.
 */
package app.crypto;

public class ChunkBuffer implements SessionStateGate
{
	private static final byte TRUE_VALUE = (byte) 1;
	private static final byte FALSE_VALUE = (byte) 0;

	private byte[] buffer;
	private byte[] sequence;
	private boolean[] completeFlags;
	private byte length;
	private byte capacity;
	private byte maxSize;

	public ChunkBuffer(byte chunkCount, byte chunkSize) throws ProtocolException
	{
		// Byte parameters above 127 arrive negative, so they are refused here along with zero.
		if (chunkCount < 1 || chunkSize < 1)
			ProtocolException.throwError((short) 1);
		buffer = new byte[chunkSize];
		length = chunkSize;
		capacity = chunkSize;
		maxSize = chunkCount;
		sequence = new byte[1];
		resetSequence();
		completeFlags = CardBuffers.newBooleanArray((short) 1, TRUE_VALUE);
		setComplete( false);
	}

	public boolean isComplete() {
            return completeFlags[ 0];
        }

	public void setComplete(boolean value) {
            completeFlags[ 0] = value;
        }

	private void resetSequence() {
            ByteArrayUtils.fillBytes(sequence, (short) 0, (short) 1, maxSize);
        }

	private void decrementSequence()
	{
		byte value = (byte) (sequence[0] - 1);
		ByteArrayUtils.fillBytes(sequence, (short) 0, (short) 1, value);
	}

	@Override
	public byte getState() {
            return sequence[0];
        }

	@Override
	public boolean validateResponse( byte[] data, short dataOffset, byte dataSize) throws ArrayIndexOutOfBoundsException, NullPointerException
	{
		setComplete( false);

		// A zero counter means the tries are used up: with chunkCount 3, three wrong calls take it
		// 3, 2, 1, 0, and later non-empty input is refused without comparing.
		boolean initialState = (getState() == 0);
		if (!initialState)
			decrementSequence();

		if (dataSize > 0)
		{
			// Reading the last byte fails early when the range is outside the array
			byte lastByte = data[(short)(dataOffset + dataSize - (short)1)];
			if (dataSize != length || initialState)
			{
				return false;
			}
		}

		// This also settles empty input, which skips the block above: zero bytes match only when
		// the loaded length is zero.
		if (ByteArrayUtils.compareBytes(data, dataOffset, buffer, (short)0, (short)dataSize) != 0 || dataSize != length)
		{
			return false;
		}

		setComplete( true);
		resetSequence();
		return true;
	}

	@Override
        public boolean isReady() {
            return isComplete();
        }

	@Override
	public void release()
	{
		if (isReady())
			reset();
	}

	public void reset()
	{
		resetSequence();
		setComplete( false);
	}

	public void loadBuffer(byte[] data, short offset, byte size) throws ProtocolException
	{
		if (size > capacity)
			ProtocolException.throwError((short) 1);
		ByteArrayUtils.copyBytes(data, offset, buffer, (short) 0, (short) size);
		length = size;
		sequence[0] = maxSize;
		setComplete( false);
	}
}
