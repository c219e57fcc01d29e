package com.obmelia.drmagent.v2.internal.exoplayer;

import com.obmelia.drmagent.v2.internal.DRMContentImpl;

/**
 * Base of the HLS, Smooth Streaming and MP4 renderer builders. The delegate hands itself and a
 * callback to buildRenderers; the subclass then builds the renderers in buildRenderer and reports
 * them (or its failure) through _callback.
 */
public abstract class AbstractRendererBuilder implements ExoplayerDelegate.RendererBuilder {

	protected final DRMContentImpl _drmContent;
	/**
	 * Null for MP4 content, which reads through its own data sources.
	 */
	protected final HttpDataSourceFactory _httpDataSourceFactory;
	protected ExoplayerDelegate _player;
	protected ExoplayerDelegate.RendererBuilderCallback _callback;

	public AbstractRendererBuilder(DRMContentImpl drmContent, HttpDataSourceFactory httpDataSourceFactory) {
		_drmContent = drmContent;
		_httpDataSourceFactory = httpDataSourceFactory;
	}

	/**
	 * Any exception the subclass lets through is reported as a renderer error.
	 */
	@Override
	public void buildRenderers(ExoplayerDelegate player, ExoplayerDelegate.RendererBuilderCallback callback) {
		_player = player;
		_callback = callback;
		try {
			buildRenderer();
		} catch (Exception e) {
			callback.onRenderersError(e);
		}
	}

	protected abstract void buildRenderer();
}
