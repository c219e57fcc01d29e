/*
 * Static helpers that move bytes between InputStreams, OutputStreams, byte arrays and ByteBuffers.
 * The copy loops borrow a scratch array from the shared byte-array ObjectPool and give it back in
 * a finally block, so the pool gets it back on success, failure or interruption. Each loop checks
 * the thread's interrupt flag between chunks and throws InterruptedException without clearing it.
 * The read methods require exactly the requested count and report any shortfall as a
 * DRMAgentException with IO_ERROR.
 */
package com.obmelia.drmagent.v2.internal.utils;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.pool.ObjectPool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class StreamBufferUtils
{
	static final String TAG = "StreamBufferUtils";

	/**
	 * 128 * 1024 = 131072 bytes: the chunk size for ByteBuffer-to-stream copies and the upper
	 * bound on each read in readStreamToByteBuffer.
	 */
	static final int COPY_BUFFER_SIZE = (128 * 1024);

	/**
	 * Copies from the buffer's current position in chunks of at most COPY_BUFFER_SIZE; for example
	 * 307200 remaining bytes with length 0 go out as 131072, 131072 and 45056. The returned count
	 * is the bytes written to os.
	 */
	public static long copyByteBufferToStream(final ByteBuffer buffer, final int length, final OutputStream os)
		throws InterruptedException, IOException
	{
		byte[] transferBuffer = ObjectPool.getByteArrayObjectPool().acquireObject(COPY_BUFFER_SIZE);

		DRMUtilities.v(TAG, "Starting copying " + (length == 0 ? "all" : length) + " byte(s) using buffer size " + COPY_BUFFER_SIZE);

		final long startTime = System.currentTimeMillis();

		int transferredData;
		long totalData = 0;

		// A length of 0 means copy all remaining bytes from the buffer's current position.
		// The buffer's position advances by the bytes copied.
		long byteCount = (length == 0) ? buffer.remaining() : length;
		int readSize;

		try
		{
			while (totalData != byteCount)
			{
				readSize = (int)Math.min(COPY_BUFFER_SIZE, byteCount - totalData);

				// A length greater than buffer.remaining() makes this get throw
				// BufferUnderflowException. The interrupt check comes after the get, so on
				// interruption the buffer has already advanced past a chunk that was never
				// written.
				buffer.get(transferBuffer, 0, readSize);

				if (Thread.currentThread().isInterrupted())
				{
					DRMUtilities.v(TAG, "Have been interrupted, will bail");

					throw new InterruptedException("Interrupted after " + totalData + " byte(s)");
				}

				transferredData = readSize;

				os.write(transferBuffer, 0, transferredData);

				totalData += transferredData;
			}

			os.flush();
		}
		catch (final IOException ex)
		{
			DRMUtilities.e(TAG, "Error copying streams: " + ex.getMessage());

			throw ex;
		}
		finally
		{
			ObjectPool.getByteArrayObjectPool().releaseObject(transferBuffer);

			// Runs on failure too. On success os is flushed twice, once in the try and once here.
			os.flush();
		}

		DRMUtilities.v(TAG, "Copying completed: %d byte(s) in %d millisecond(s)", totalData, System.currentTimeMillis() - startTime);

		return totalData;
	}

	/**
	 * byteCount 0 copies until end of stream; a positive byteCount stops once that many bytes are
	 * written. For byteCount 10000 and bufferSize 4096, the reads ask for 4096, 4096 and then 1808
	 * bytes.
	 */
	public static long copyStream(final InputStream is, final OutputStream os, final int byteCount, final int bufferSize)
		throws IOException, InterruptedException
	{
		DRMUtilities.v(TAG, "Starting copying " + (byteCount == 0 ? "all" : byteCount) + " byte(s) using buffer size " + bufferSize);

		final long startTime = System.currentTimeMillis();

		int transferredData, readSize;
		long totalData = 0;

		// Look at specified size and requested buffer size
		if (byteCount > 0 && byteCount < bufferSize)
		{
			// A request smaller than bufferSize, such as 100 with 4096, sizes both the pooled
			// array and the first read to 100.
			readSize = byteCount;
		}
		else
		{
			readSize = bufferSize;
		}

		byte[] transferBuffer = ObjectPool.getByteArrayObjectPool().acquireObject(readSize);

		try
		{
			for (; ; )
			{
				transferredData = is.read(transferBuffer, 0, readSize);

				if (transferredData == -1)
				{
					break;
				}

				os.write(transferBuffer, 0, transferredData);

				totalData += transferredData;

				// Checked before the interrupt test, so finishing the last chunk returns normally
				// even when the thread is interrupted.
				if ((byteCount > 0) && (totalData == byteCount))
				{
					break;
				}

				if (Thread.currentThread().isInterrupted())
				{
					DRMUtilities.v(TAG, "Have been interrupted, will bail");

					throw new InterruptedException("Interrupted after " + totalData + " byte(s)");
				}

				// Adjust if we have specified number of bytes to be read
				if (byteCount > 0 && (byteCount - totalData) < readSize)
				{
					// Shrinks the final read so no byte past byteCount is consumed from the
					// stream.
					readSize = (int)(byteCount - totalData);
				}
			}
		}
		catch (final IOException ex)
		{
			DRMUtilities.e(TAG, "Error copying streams: " + ex.getMessage());

			throw ex;
		}
		finally
		{
			ObjectPool.getByteArrayObjectPool().releaseObject(transferBuffer);

			os.flush();
		}

		final long endTime = System.currentTimeMillis();

		DRMUtilities.v(TAG, "Copying completed: " + totalData + " byte(s) in " + (endTime - startTime) + " millisecond(s)");

		return totalData;
	}

	/*
	 * Read the stream into the given buffer until the specified number of bytes has been read
	 */
	public static long readStreamToBuffer(final InputStream is, final int maxSize, final byte[] outputBuffer)
		throws IOException, InterruptedException
	{
		// Fills outputBuffer from offset 0, each read asking for exactly the bytes still missing
		// (maxSize - totalData), until maxSize is reached or the stream ends. The size check runs
		// before anything is read.
		DRMUtilities.v(TAG, "Starting reading of %d byte(s)", maxSize);

		if (outputBuffer.length < maxSize)
		{
			throw new DRMAgentException("Specified buffer with size " + outputBuffer.length + " is too small to fit " + maxSize + " byte(s)", DRMError.INVALID_PARAMETER);
		}

		final long startTime = System.currentTimeMillis();

		// Reads are bounded by maxSize. Any total other than exactly
		// maxSize, including an early end of stream, ends in IO_ERROR.
		int readSize = maxSize;
		int totalData = 0;

		int transferredData = is.read(outputBuffer, 0, readSize);

		totalData += transferredData;

		while (transferredData != -1 && totalData != maxSize)
		{
			if (Thread.currentThread().isInterrupted())
			{
				DRMUtilities.v(TAG, "Have been interrupted, will bail");

				throw new InterruptedException("Interrupted after " + totalData + " byte(s)");
			}

			transferredData = is.read(outputBuffer, totalData, readSize - totalData);

			if (transferredData != -1)
			{
				totalData += transferredData;
			}
		}

		if (totalData != maxSize)
		{
			DRMUtilities.e(TAG, "Mismatch in read data");

			throw new DRMAgentException("Mismatch in read data: " + totalData + " != " + maxSize, DRMError.IO_ERROR);
		}

		final long endTime = System.currentTimeMillis();

		DRMUtilities.v(TAG, "Reading completed: %d byte(s) in %d millisecond(s)", totalData, endTime - startTime);

		return totalData;
	}

	/**
	 * Same as the method {@link #readStreamToBuffer(InputStream, int, byte[])} but with a ByteBuffer; the data is put
	 * at the current position of the ByteBuffer.
	 */
	public static long readStreamToByteBuffer(final InputStream is, final int maxSize, final ByteBuffer byteBuffer)
		throws IOException, InterruptedException
	{
		DRMUtilities.v(TAG, "Starting reading of %d byte(s)", maxSize);

		// Capacity, not remaining space, is compared with maxSize; reads stop at maxSize. Data
		// goes in at the buffer's current position.
		final int bufferSize = byteBuffer.capacity();

		// For example, a buffer of capacity 4096 with position 1000 passes for maxSize 4096 even
		// though only 3096 bytes fit, and the later put then overflows.
		if (bufferSize < maxSize)
		{
			throw new DRMAgentException("Specified buffer with size " + bufferSize + " is too small to fit " + maxSize + " byte(s)", DRMError.INVALID_PARAMETER);
		}

		final long startTime = System.currentTimeMillis();

		// The pooled array is at most COPY_BUFFER_SIZE, so large reads take several passes; a
		// 300000-byte maxSize reads 131072, 131072 and 37856 bytes.
		int readSize = (bufferSize < COPY_BUFFER_SIZE) ? bufferSize : COPY_BUFFER_SIZE;
		byte[] transferBuffer = ObjectPool.getByteArrayObjectPool().acquireObject(readSize);

		int totalData = 0;
		int transferredData;

		try
		{
			// The first request is clamped to maxSize so no bytes past maxSize are taken from the
			// stream; later requests are clamped to the remaining count.
			transferredData = is.read(transferBuffer, 0, Math.min(readSize, maxSize));

			while (transferredData != -1 && totalData != maxSize)
			{
				totalData += transferredData;

				byteBuffer.put(transferBuffer, 0, transferredData);

				if (Thread.currentThread().isInterrupted())
				{
					DRMUtilities.v(TAG, "Have been interrupted, will bail");

					throw new InterruptedException("Interrupted after " + totalData + " byte(s)");
				}

				int remainingBytes = maxSize - totalData;

				readSize = (remainingBytes < COPY_BUFFER_SIZE) ? remainingBytes : COPY_BUFFER_SIZE;

				transferredData = is.read(transferBuffer, 0, readSize);
			}
		}
		finally
		{
			ObjectPool.getByteArrayObjectPool().releaseObject(transferBuffer);
		}

		if (totalData != maxSize)
		{
			DRMUtilities.e(TAG, "Mismatch in data");

			throw new DRMAgentException("Mismatch in read data: " + totalData + " != " + maxSize, DRMError.IO_ERROR);
		}

		final long endTime = System.currentTimeMillis();

		DRMUtilities.v(TAG, "Reading completed: %d byte(s) in %d millisecond(s)", totalData, endTime - startTime);

		return totalData;
	}

	/**
	 * Copies until end of stream, because byteCount 0 means no limit.
	 */
	public static long copyStream(final InputStream is, final OutputStream os, final int bufferSize)
		throws IOException, InterruptedException
	{
		return copyStream(is, os, 0, bufferSize);
	}

	/*
	 * Workaround for ICS where ByteBuffer.array() may throw UnsupportedOperationException
	 */
	public static byte[] getByteBufferAsBytes(ByteBuffer sourceBuffer, int bufferLength)
	{
		((Buffer) sourceBuffer).rewind();

		// When the buffer exposes a backing array, that array itself is returned, whole and
		// regardless of bufferLength. Otherwise bufferLength bytes are copied from position 0, and
		// more than the buffer's limit throws BufferUnderflowException.
		try
		{
			if (sourceBuffer.hasArray())
			{
				return sourceBuffer.array();
			}
		}
		catch (UnsupportedOperationException e)
		{
			DRMUtilities.e(TAG, "Experienced ICS ByteBuffer issue - applying work-around");
		}

		byte[] array = new byte[bufferLength];

		sourceBuffer.get(array);

		return array;
	}

	/**
	 * Rewinds the source and copies its first bufferLength bytes into the front of
	 * destinationBuffer, returning that same array. The source's position ends at bufferLength.
	 */
	public static byte[] readByteBufferIntoBuffer(ByteBuffer sourceBuffer, int bufferLength, byte[] destinationBuffer)
	{
		if (bufferLength > destinationBuffer.length)
		{
			throw new IllegalArgumentException("Buffer is too small: " + destinationBuffer.length + " < " + bufferLength);
		}

		((Buffer) sourceBuffer).rewind();

		sourceBuffer.get(destinationBuffer, 0, bufferLength);

		return destinationBuffer;
	}
}
