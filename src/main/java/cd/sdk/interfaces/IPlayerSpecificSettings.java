package cd.sdk.interfaces;

/**
 * Player-only settings. IApplicationSettings extends this, so its implementers must provide both.
 */
public interface IPlayerSpecificSettings
{
    /**
     * Returns whether or not side loaded CC's should be used on streamed content
     */
    boolean getSideLoadCaptionsForStreaming();

    /**
     * Setter counterpart to the getter above.
     */
    void setSideLoadCaptionsForStreaming(boolean sideLoadCaptionsForStreaming);
}
