package com.obmelia.drmagent.v2.internal.nativeplayer.proxy;

/**
 * Settings of the native HTTP proxy, handed to nativeStartHTTPD. The native layer writes back the
 * handle of the started proxy and the port it listens on.
 */
public class NativeProxyConfiguration {

    public long _handle;

    public int _port;

    public String _url;

    public String _uuid;

    public boolean _useSSL;

    public boolean _sslClientValidation;

    public boolean _localhostOnly;

    public int _bufferSize;

    public int _decryptBufferSizeMultiplier;
}
