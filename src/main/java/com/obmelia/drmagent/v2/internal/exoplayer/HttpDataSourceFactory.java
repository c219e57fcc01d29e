/*
 * Supplies an HttpDataSource to callers that need one for network reads.
 */
package com.obmelia.drmagent.v2.internal.exoplayer;

import com.obmelia.android.exoplayer.upstream.HttpDataSource;

public interface HttpDataSourceFactory {

	public HttpDataSource getHttpDataSource();
	
}
