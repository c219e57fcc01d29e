/*
 * Pools regex Matchers for the playlist segment pattern, keeping at most five idle ones; the
 * target string passed to acquireObject(Object) becomes the matcher's input on creation or reuse.
 */
package com.obmelia.drmagent.v2.internal.pool;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TargetMatcherObjectPool extends ObjectPool<Matcher> {

	/**
	 * Matches a string ending in /ts/ followed by five slash-separated runs of digits, each
	 * possibly empty, captured as groups one to five.
	 */
	public static final String PLAYLIST_SEGMENT_PATTERN = ".*/ts/(\\d*)/(\\d*)/(\\d*)/(\\d*)/(\\d*)";

	public static final Pattern PLAYLIST_SEGMENT_PATTERN_INSTANCE = Pattern.compile(PLAYLIST_SEGMENT_PATTERN);

	private static TargetMatcherObjectPool instance = null;

	public TargetMatcherObjectPool() {
		super("TargetMatcherObjectPool", 5);
	}

	@Override
	protected Matcher create(Object param) {
		return PLAYLIST_SEGMENT_PATTERN_INSTANCE.matcher((String) param);
	}

	@Override
	protected void reset(Matcher o, Object param) {
		o.reset((String) param);
	}

	static synchronized void release() {
		if ( instance != null ) {
			instance.releaseInstance();
			instance = null;
		}
	}

	static synchronized TargetMatcherObjectPool getInstance() {
		if ( instance == null ) {
			instance = new TargetMatcherObjectPool();
		}
		return instance;
	}
}
