package com.obmelia.drmagent.v2.internal.nativeplayer.proxy;

import java.io.IOException;

/**
 * Called by the native HTTP proxy for each request it receives.
 */
public interface NativeResponseHandler {

    /**
     * @param url the requested target
     * @return the response to serve, or null if there is none
     */
    ResponseHolder handle(String url) throws IOException;
}
