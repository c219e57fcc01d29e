/*
 * Reads typed settings from the DRM agent's device properties and falls back to per-setting
 * defaults. Each ConfigurationItem pairs a property key with a default value, and the nested
 * interfaces group these items as constants. Callers pass an item to getValue, which looks its key
 * up in the device properties of DRMUtilities.mDRMAgentConfiguration and returns the stored value
 * or the item's default. isConfigured reports whether a key is present at all. The only shared
 * state is that static configuration, which is read again on every call and never cached here.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer;

import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.media.playlist.PlayList;

public class ConfigurationHelper {

	/**
	 * Key and default for one setting. T must be the exact type stored under the key, because
	 * getValue casts without any conversion: a Long item whose property holds an Integer fails
	 * only where the caller uses the result.
	 */
	public static class ConfigurationItem<T> {
		/**
		 * Package-private, so code outside this package reads it through getDefaultValue.
		 */
		T mDefaultValue;
		public String mName;

		/**
		 * Leaves the default null, so getValue returns null whenever the key is absent.
		 */
		public ConfigurationItem(final String name) {
			mName = name;
		}

		public ConfigurationItem(final String name, final T defaultValue) {
			mName = name;
			mDefaultValue = defaultValue;
		}

		public T getDefaultValue() {
			return mDefaultValue;
		}

	}

	/**
	 * Looks up a raw key rather than an item. Unlike the item overload, it does not check whether
	 * the agent configuration is set, so it must only be called once that configuration exists.
	 */
	public static <T> T getValue(final String name, final T defaultValue) {
		// The cast is unchecked because of erasure, so a stored value of another type is not
		// caught here but where the caller uses the result.
		final T value = (T) DRMUtilities.mDRMAgentConfiguration.getDeviceProperties().get(name);
		return value != null ? value : defaultValue;
	}

	/**
	 * Returns the item's default before any configuration is loaded and also when the key is
	 * missing or mapped to null. For example, with no mp4.force-uri-resolving property,
	 * MP4.FORCE_URI_RESOLVING yields false; with that property set to true, it yields true.
	 */
	public static <T> T getValue(final ConfigurationItem<T> item) {
		if (DRMUtilities.mDRMAgentConfiguration == null) {
			return item.getDefaultValue();
		}

		final T value = (T) DRMUtilities.mDRMAgentConfiguration.getDeviceProperties().get(item.mName);
		return value != null ? value : item.getDefaultValue();
	}

	/**
	 * Gives callers the lookup key without reading the mName field directly.
	 */
	public static String getName(final ConfigurationItem<?> item) {
		return item.mName;
	}

	/**
	 * Checks presence only, so a key mapped to null counts as configured even though getValue
	 * still returns the default. Returns false while no configuration is loaded.
	 */
	public static boolean isConfigured(final ConfigurationItem<?> item) {
		if (DRMUtilities.mDRMAgentConfiguration == null) {
			return false;
		}

		return DRMUtilities.mDRMAgentConfiguration.getDeviceProperties().containsKey(item.mName) == true;
	}

	/**
	 * These nested interfaces only act as namespaces: their fields are implicitly public static
	 * final and are created once, when the interface is first used.
	 */
	public interface MP4 {
		/**
		 * The key is spelled mp4.minumum-fragment-length, and the property must use that exact
		 * spelling to be found.
		 */
		public static final ConfigurationItem<Integer> MINIMUM_FRAGMENT_LENGTH = new ConfigurationItem<Integer>("mp4.minumum-fragment-length", 0);
		public static final ConfigurationItem<Boolean> FORCE_URI_RESOLVING = new ConfigurationItem<Boolean>("mp4.force-uri-resolving", false);
	}

	public interface ExoPlayer {

		public interface Buffers {
			public static final ConfigurationItem<Integer> MINIMAL_BUFFER_SIZE = new ConfigurationItem<Integer>("exoplayer.buffers.minimal-buffer-size", 2000);
			public static final ConfigurationItem<Integer> MINIMAL_REBUFFER_SIZE = new ConfigurationItem<Integer>("exoplayer.buffers.minimal-rebuffer-size", 5000);
			/**
			 * Default 64 * 1024 = 65536.
			 */
			public static final ConfigurationItem<Integer> BUFFER_SEGMENT_SIZE = new ConfigurationItem<Integer>("exoplayer.buffers.segment-size", 64 * 1024);
		}

		public interface HttpLiveStreaming {
			/**
			 * This key leaves out the hls segment that its sibling keys use, so the property must
			 * be set as exoplayer.forced-hls-adaptive-mode.
			 */
			public static final ConfigurationItem<Integer> FORCED_HLS_ADAPTIVE_MODE = new ConfigurationItem<Integer>("exoplayer.forced-hls-adaptive-mode", 3);
			/**
			 * Default 18 * 1024 * 1024 = 18874368.
			 */
			public static final ConfigurationItem<Integer> TARGET_BUFFER_SIZE = new ConfigurationItem<Integer>("exoplayer.hls.target-buffer-size", 18 * 1024 * 1024);
			/**
			 * Long items need Long property values; an Integer 40000 stored under this key is not
			 * widened and breaks at the caller.
			 */
			public static final ConfigurationItem<Long> TARGET_BUFFER_DURATION_MS = new ConfigurationItem<Long>("exoplayer.hls.target-buffer-duration-ms", 40000L);
			public static final ConfigurationItem<Long> MIN_BUFFER_DURATION_TO_SWITCH_UP_MS = new ConfigurationItem<Long>("exoplayer.hls.min-buffer-duration-to-switch-up-ms", 5000L);
			public static final ConfigurationItem<Long> MAX_BUFFER_DURATION_TO_SWITCH_DOWN_MS = new ConfigurationItem<Long>("exoplayer.hls.max-buffer-duration-to-switch-down-ms", 20000L);
		}

		public interface Extensions {
			public static final ConfigurationItem<Boolean> USE_ANDROID_DRM_API = new ConfigurationItem<Boolean>("exoplayer.extensions.use-android-drm-api", false);
		}
	}

	public interface HttpLiveStreaming {

		public interface Extensions {

			/**
			 * Default 15 * 1000 = 15000.
			 */
			public static final ConfigurationItem<Integer> FORCE_LICENSE_RENEWAL_THRESHOLD = new ConfigurationItem<Integer>("hls.extensions.force-license-renewal-threshold", 15 * 1000);
			public static final ConfigurationItem<Boolean> USE_OCTOSHAPE_HACKS = new ConfigurationItem<Boolean>("hls.extensions.use-octoshape-hacks", false);
		}

		public interface BitrateEstimate {
			public static final ConfigurationItem<Boolean> FORCE_INITIAL_VALUE = new ConfigurationItem<Boolean>("hls.bitrate-estimate.force-initial-value", false);
			public static final ConfigurationItem<Long> INITIAL_FORCED_VALUE = new ConfigurationItem<Long>("hls.bitrate-estimate.initial-forced-value", 250000L);
			public static final ConfigurationItem<Integer> NUM_SAMPLES_THRESHOLD = new ConfigurationItem<Integer>("hls.bitrate-estimate.num-samples-threshold", 10);
			public static final ConfigurationItem<Long> LOWER_VALUE_THRESHOLD = new ConfigurationItem<Long>("hls.bitrate-estimate.lower-value-threshold", 75000L);
		}

		public static final ConfigurationItem<Float> BANDWIDTH_MULTIPLIER = new ConfigurationItem<Float>("hls.bandwidth-multiplier", 1.0f);
		/**
		 * Default taken from PlayList.DEFAULT_TARGET_LIVE_DURATION.
		 */
		public static final ConfigurationItem<Integer> TARGET_LIVE_DURATION = new ConfigurationItem<Integer>("hls.target-live-duration", PlayList.DEFAULT_TARGET_LIVE_DURATION);
		public static final ConfigurationItem<Boolean> SKIP_SEGMENTS_IN_LIVE = new ConfigurationItem<Boolean>("hls.skip-segments-in-live", true);
		/**
		 * This key is separate from General.USE_APACHE_HTTP_CLIENT, so the two settings are looked
		 * up and configured independently.
		 */
		public static final ConfigurationItem<Boolean> USE_APACHE_HTTP_CLIENT = new ConfigurationItem<Boolean>("hls.use-apache-http-client", false);
	}

	public interface SmoothStreaming {
		public static final ConfigurationItem<Float> VARIANT_PLAYLIST_BANDWIDTH_MULTIPLIER = new ConfigurationItem<Float>("smoothstreaming.variant-playlist-bandwidth-multiplier", 1.0f);
		/**
		 * Default 3 + 4 = 7.
		 */
		public static final ConfigurationItem<Integer> NUMBER_SECONDS_PER_SEGMENT = new ConfigurationItem<Integer>("smoothstreaming.num-seconds-per-segment", 3 + 4);
		public static final ConfigurationItem<Integer> DOWNLOAD_THREAD_RATIO = new ConfigurationItem<Integer>("smoothstreaming.download-thread-ratio", 100);
		public static final ConfigurationItem<Integer> MAX_HTTP_RETRIES = new ConfigurationItem<Integer>("smoothstreaming.max-http-retries", 3);

		public static final ConfigurationItem<Float> THROUGPUT_MULTIPLIER = new ConfigurationItem<Float>("smoothstreaming.throughput-multiplier", 1.0f);
		/**
		 * Default 1024 * 128 = 131072.
		 */
		public static final ConfigurationItem<Integer> TYPICAL_INITIAL_BANDWIDTH = new ConfigurationItem<Integer>("smoothstreaming.typical-initial-bandwidth", 1024 * 128);
		public static final ConfigurationItem<Float> BANDWIDTH_REDUCING_FACTOR = new ConfigurationItem<Float>("smoothstreaming.bandwidth-reducing-factor", 0.10f);
		public static final ConfigurationItem<Float> SPIKE_WEIGHT = new ConfigurationItem<Float>("smoothstreaming.spike-weight", 0.95f);
		public static final ConfigurationItem<Integer> SPIKES_COUNT = new ConfigurationItem<Integer>("smoothstreaming.spikes-count", 2);
		public static final ConfigurationItem<Integer> SPIKE_DEVIATION = new ConfigurationItem<Integer>("smoothstreaming.spike-deviation", 30);
		public static final ConfigurationItem<Integer> DROPS_COUNT = new ConfigurationItem<Integer>("smoothstreaming.drops-count", 2);
		public static final ConfigurationItem<Integer> DROP_DEVIATION = new ConfigurationItem<Integer>("smoothstreaming.drop-deviation", 20);
		
		public static final ConfigurationItem<Integer> FLOATING_AVERAGE_NUM_SEGMENTS = new ConfigurationItem<Integer>("smoothstreaming.floating-average-num-segments", 3);
		
		public static final ConfigurationItem<Integer> MAXIMUM_NUM_CACHED_SEGMENTS = new ConfigurationItem<Integer>("smoothstreaming.maximum-num-cached-segments", 3);
	}

	public interface ProgressiveDownload {
		public static final ConfigurationItem<Integer> INITIAL_DOWNLOAD_SIZE = new ConfigurationItem<Integer>("progressive-dl.initial-download-size", 1400000);
	}

	public interface General {

		public interface Http {
			public static final ConfigurationItem<Boolean> SEND_AKAMAI_CACHE_DEBUG_HEADERS = new ConfigurationItem<Boolean>("general.http.send-akamai-cache-debug-headers", false);
			/**
			 * Default null, so getValue returns null when no proxy host is set, and callers must
			 * handle that case.
			 */
			public static final ConfigurationItem<String> PROXY_HOST = new ConfigurationItem<String>("general.http.proxy-host", null);
			public static final ConfigurationItem<Integer> PROXY_PORT = new ConfigurationItem<Integer>("general.http.proxy-port", -1);
			public static final ConfigurationItem<Boolean> ACCEPT_UNSUPPORTED_BYTE_RANGE_SERVERS = new ConfigurationItem<Boolean>("general.http.accept-unsupported-byte-range-servers", false);
		}

		public interface Cache {
			public static final ConfigurationItem<Boolean> CLEAR_CACHED_LIVE_ROOT_MEDIA_DESCRIPTORS_ON_RELEASE = new ConfigurationItem<Boolean>("general.cache.clear-cached-live-root-media-descriptors-on-release", true);
			public static final ConfigurationItem<Boolean> COMPRESS_CACHED_ITEMS = new ConfigurationItem<Boolean>("general.cache.compress-cached-items", false);
		}

		public interface ObjectPools {
			/**
			 * Default 1024 * 5000 = 5120000; the byte-array item below defaults to 1024 * 250 =
			 * 256000.
			 */
			public static final ConfigurationItem<Integer> BYTE_BUFFER_DEFAULT_SIZE = new ConfigurationItem<Integer>("general.object-pools.byte-buffer-default-size", 1024 * 5000);
			public static final ConfigurationItem<Integer> BYTE_ARRAY_DEFAULT_SIZE = new ConfigurationItem<Integer>("general.object-pools.byte-array-default-size", 1024 * 250);
		}

		public interface DownloadPlay {
			public static final ConfigurationItem<Integer> MAX_RETRIES = new ConfigurationItem<Integer>("general.download-and-play.max-retries", 36);
			public static final ConfigurationItem<Boolean> SLEEP_ON_ERROR = new ConfigurationItem<Boolean>("general.download-and-play.sleep-on-error", false);
			public static final ConfigurationItem<Integer> SLEEP_TIME_ON_ERROR = new ConfigurationItem<Integer>("general.download-and-play.sleep-time-on-error", 5);
			public static final ConfigurationItem<Integer> NUMBER_OF_DOWNLOAD_THREADS = new ConfigurationItem<Integer>("general.download-and-play.num-download-threads", 3);
			public static final ConfigurationItem<Integer> NUMBER_OF_DOWNLOAD_JOB_THREADS = new ConfigurationItem<Integer>("general.download-and-play.num-download-job-threads", 2);
			public static final ConfigurationItem<Integer> CACHE_SHAKEDOWN_INTERVAL = new ConfigurationItem<Integer>("general.download-and-play.cache-shakedown-interval", 5);
			public static final ConfigurationItem<Boolean> PERFORM_VALIDATION = new ConfigurationItem<Boolean>("general.download-and-play.perform-validation", false);
		}

		public static final ConfigurationItem<String> SELECTED_MEDIA_PLAYER = new ConfigurationItem<String>("general.selected-media-player", "NEXPLAYER");
		public static final ConfigurationItem<Boolean> USE_IN_MEMORY_CACHE = new ConfigurationItem<Boolean>("general.use-in-memory-media-cache", false);
		/**
		 * Default 1024 * 10 = 10240.
		 */
		public static final ConfigurationItem<Integer> NATIVE_BUFFER_SIZE = new ConfigurationItem<Integer>("general.native-buffer-size", 1024 * 10);
		public static final ConfigurationItem<Integer> DECRYPT_BUFFER_SIZE_MULTIPLIER = new ConfigurationItem<Integer>("general.decrypt-buffer-size-multiplier", 1);
		public static final ConfigurationItem<Boolean> LOG_CLASS_METHOD_NAMES = new ConfigurationItem<Boolean>("general.log-class-method-names", false);
		public static final ConfigurationItem<Boolean> USE_APACHE_HTTP_CLIENT = new ConfigurationItem<Boolean>("general.use-apache-http-client", false);
	}
}
