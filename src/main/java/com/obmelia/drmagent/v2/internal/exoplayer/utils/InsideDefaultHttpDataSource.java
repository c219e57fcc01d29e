/*
 * Extends the default HTTP data source to log each connection at verbose level: the URL and byte
 * range when opened, and bytes read against the size from open when closed. open stores the
 * DataSpec and size, read adds to a running byte count, and close logs them and resets all three
 * fields, so calls are expected in open, read, close order on one instance.
 */
package com.obmelia.drmagent.v2.internal.exoplayer.utils;

import com.obmelia.android.exoplayer.upstream.DataSpec;
import com.obmelia.android.exoplayer.upstream.DefaultHttpDataSource;
import com.obmelia.android.exoplayer.upstream.HttpDataSource;
import com.obmelia.android.exoplayer.upstream.TransferListener;
import com.obmelia.android.exoplayer.util.Predicate;
import com.obmelia.drmagent.v2.internal.DRMUtilities;

public class InsideDefaultHttpDataSource extends DefaultHttpDataSource
{
	private String TAG = "InsideDefaultHttpDataSource";

	/**
	 * Set by open and cleared by close; the close log reads its URI.
	 */
	private DataSpec _dataSpec;

	/**
	 * Sum of positive read results since the last open; zero or negative returns leave it
	 * unchanged.
	 */
	private int _totalBytesRead;
	/**
	 * The value returned by the superclass open, logged as the denominator of the bytes-read
	 * figure.
	 */
	private long _totalSize;

	public InsideDefaultHttpDataSource( String userAgent, Predicate<String> contentTypePredicate )
	{
		super( userAgent, contentTypePredicate );
	}

	public InsideDefaultHttpDataSource( String userAgent, Predicate<String> contentTypePredicate, TransferListener listener )
	{
		super( userAgent, contentTypePredicate, listener );
	}

	public InsideDefaultHttpDataSource( String userAgent, Predicate<String> contentTypePredicate, TransferListener listener, int connectTimeoutMillis, int readTimeoutMillis )
	{
		super( userAgent, contentTypePredicate, listener, connectTimeoutMillis, readTimeoutMillis );
	}

	public InsideDefaultHttpDataSource( String userAgent, Predicate<String> contentTypePredicate, TransferListener listener, int connectTimeoutMillis, int readTimeoutMillis, boolean allowCrossProtocolRedirects )
	{
		super( userAgent, contentTypePredicate, listener, connectTimeoutMillis, readTimeoutMillis, allowCrossProtocolRedirects );
	}

	@Override
	public void close() throws HttpDataSource.HttpDataSourceException
	{
		// The superclass closes the connection first; logging and the reset follow.
		super.close();

		if ( DRMUtilities.isLoggableV() )
		{
			DRMUtilities.v( TAG, "Closing connection" );
			DRMUtilities.v( TAG, "   URL:   " + _dataSpec.uri );
			DRMUtilities.v( TAG, "   Bytes: " + _totalBytesRead + "/" + _totalSize );
		}
		// Resetting lets the same instance be reopened with fresh counters.
		_totalBytesRead = 0;
		_totalSize = 0;
		_dataSpec = null;
	}

	@Override
	public long open(DataSpec dataSpec) throws HttpDataSource.HttpDataSourceException
	{
		_dataSpec = dataSpec;
		if ( DRMUtilities.sProxyDetails != null )
		{
		}
		// The superclass result is both stored for the close log and returned unchanged to the
		// caller.
		_totalSize = super.open(_dataSpec);
		if ( DRMUtilities.isLoggableV() )
		{
			DRMUtilities.v(TAG, "Opened connection");
			DRMUtilities.v(TAG, "   URL:        " + _dataSpec.uri);
			// The range line is logged only for a non-zero start with a known length; e.g.
			// position 1000 and length 500 log "1000 -> 1500", while a range starting at 0 is not
			// logged.
			if ( _dataSpec.position != 0 && _dataSpec.length != -1 )
				DRMUtilities.v(TAG, "   Byte Range: " + _dataSpec.position + " -> " + (_dataSpec.position + _dataSpec.length));
		}
		return _totalSize;
	}

	@Override
	public int read(byte[] buffer, int offset, int readLength) throws HttpDataSource.HttpDataSourceException
	{
		final int numBytes = super.read(buffer, offset, readLength);
		if ( numBytes > 0 )
			_totalBytesRead +=numBytes;
		return numBytes;
	}
}
