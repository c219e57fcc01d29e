/*
 * Supplies two certificate and private-key pairs as input streams.
 */
package com.cd.sdk.lib.interfaces.drm;

import java.io.InputStream;

public interface IPlayreadyResourceProvider {
    InputStream getPRCertificateResource();

    InputStream getPRPrivateKeyResource();

    InputStream getWMCertificateResource();

    InputStream getWMPrivateKeyResource();
}
