package com.obmelia.drmagent.v2.exceptions;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;

import java.net.URL;

/**
 * Base of the errors raised while retrieving or parsing the media at a URL.
 */
public class MediaException extends DRMAgentException {

    public MediaException(String detailMessage, URL url, DRMError drmError) {
        super(detailMessage, drmError);
    }
}
