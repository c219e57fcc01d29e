package com.obmelia.drmagent.v2.internal.exoplayer.smoothstreaming;

import android.os.Handler;

import com.obmelia.android.exoplayer.upstream.HttpDataSource;
import com.obmelia.android.exoplayer.upstream.UriLoadable;
import com.obmelia.android.exoplayer.util.ManifestFetcher;

/**
 * Manifest fetcher that returns a manifest given up front whenever the superclass has none, so
 * callers get a manifest before any fetch has produced one.
 */
public class InsideManifestFetcher<T> extends ManifestFetcher<T> {

    final T _initialManifest;

    /**
     * @param url The manifest URL.
     * @param initialManifest The initial manifest to use.
     * @param dataSource A data source suitable for loading the manifest.
     * @param parser A parser to parse the loaded data.
     */
    public InsideManifestFetcher(String url, T initialManifest, HttpDataSource dataSource, UriLoadable.Parser<T> parser) {
        super(url, dataSource, parser);
        _initialManifest = initialManifest;
    }

    /**
     * @param url The manifest URL.
     * @param initialManifest The initial manifest to use.
     * @param dataSource A data source suitable for loading the manifest.
     * @param parser A parser to parse the loaded data.
     * @param eventHandler A handler for events.
     * @param eventListener A listener of events.
     */
    public InsideManifestFetcher(String url, T initialManifest, HttpDataSource dataSource, UriLoadable.Parser<T> parser, Handler eventHandler,
            ManifestFetcher.EventListener eventListener) {
        super(url, dataSource, parser, eventHandler, eventListener);
        _initialManifest = initialManifest;
    }

    @Override
    public T getManifest() {
        T manifest = super.getManifest();
        // Once the superclass returns a manifest, that one is always used instead of the initial
        // one.
        if (manifest == null) manifest = _initialManifest;
        return manifest;
    }

}
