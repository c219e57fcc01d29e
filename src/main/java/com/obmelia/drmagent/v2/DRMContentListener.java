package com.obmelia.drmagent.v2;

/**
 * Receives events of one DRMContent: bitrate switches and errors.
 */
public interface DRMContentListener {

    void bitrateSwitch(int oldBitrate, int newBitrate);

    void error(DRMError error);
}
