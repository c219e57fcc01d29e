package com.obmelia.drmagent.v2.qos;

import java.util.List;
import java.util.UUID;

/**
 * Gives access to the quality of service statistics the agent collects.
 */
public interface QOSManager {

    List<UUID> getSessionIdentifiers();

    QOSInfo.PlaybackStatistics getPlaybackStatistics(UUID sessionID);

    /**
     * @return the network statistics, or null while QOS is disabled
     */
    QOSInfo.NetworkStatistics getNetworkStatistics();

    void clearNetworkStatistics();

    boolean isQOSEnabled();

    void clearPlaybackStatistics();

    void clearPlaybackStatistics(UUID sessionID);
}
