package com.obmelia.drmagent.v2.exceptions;

import com.obmelia.drmagent.v2.DRMError;

import java.net.URL;

/**
 * A media descriptor (playlist, manifest) could not be parsed.
 */
public class MediaDescriptorParseException extends MediaException {

    public MediaDescriptorParseException(String detailMessage, URL url) {
        super(detailMessage, url, DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR);
    }
}
