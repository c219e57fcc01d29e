package com.obmelia.drmagent.v2;

/**
 * Defines all error statuses that may be returned during DRM operations.
 *
 */
public enum DRMError {

    /**
     * status Success
     */
    SUCCESS,

    /**
     * Status: Rights not found
     */
    NO_RIGHTS,

    /**
     * status Device date and time is not trusted
     */
    UNTRUSTED_TIME,

    /**
     * status Usage rules policy check failure
     */
    POLICY_CHECK_FAILURE,

    /**
     * status Unexpected content error.
     */
    UNEXPECTED_CONTENT_ERROR,

    /**
     * status Remote server-side error.
     */
    REMOTE_SERVER_ERROR,

    /**
     * Remote authentication required.
     */
    REMOTE_AUTHENTICATION_REQUIRED,

    /**
     * status Segment muxer related error.
     */
    SEGMENT_MUX_ERROR,

    /**
     * DRM database key mismatch.
     */
    DRM_DATABASE_KEY_MISMATCH,

    /**
     * Blackout error.
     */
    STREAM_BLACKOUT,

    /**
     * error while parsing the media descriptor.
     */
    MEDIA_DESCRIPTOR_PARSE_ERROR,

    /**
     * Status: No streams available to play
     */
    MEDIA_NO_STREAMS_AVAILABLE,

    /**
     * Status: No audio stream available to play
     */
    MEDIA_NO_AUDIO_STREAM_AVAILABLE,

    /**
     * Media Codec not supported.
     */
    MEDIA_UNSUPPORTED_CODEC,

    /**
     * status General or unspecified DRM error.
     */
    GENERAL_DRM_ERROR,

    /**
     * status Error while loading the native library.
     */
    NATIVE_LIBRARY_LOAD_ERROR,

    /**
     * status Entitlement preparation error.
     */
    ENTITLEMENT_PREPARATION_ERROR,

    /**
     * status Entitlement processing error.
     */
    ENTITLEMENT_PROCESSING_ERROR,

    /**
     * status I/O error type.
     */
    IO_ERROR,

    /**
     * status File not found.
     */
    IO_FILE_NOT_FOUND,

    /**
     * status File access denied.
     */
    IO_FILE_ACCESS_DENIED,

    /**
     * status File creation error.
     */
    IO_FILE_CREATION_FAILED,

    /**
     * status File write error.
     */
    IO_FILE_WRITE_ERROR,

    /**
     * status Generic HTTP error.
     */
    IO_HTTP_ERROR,

    /**
     * Authentication required.
     */
    IO_HTTP_ERROR_AUTHENTICATION_REQUIRED,

    /**
     * status HTTP not found.
     */
    IO_HTTP_ERROR_NOT_FOUND,

    /**
     * status Error while reading the data from the network.
     */
    IO_HTTP_READ_ERROR,

    /**
     * status Trying to perform HTTP operation while in Offline Mode.
     */
    IO_HTTP_OFFLINE_MODE_ERROR,

    /**
     * status Network error.
     */
    IO_NETWORK_ERROR,

    /**
     * status PKI installation data is invalid.
     */
    PKI_INSTALLATION_INVALID_DATA,

    /**
     * status PKI not initialized.
     */
    PKI_NOT_INITIALIZED,

    /**
     * status DRM Agent already initialized.
     */
    DRM_ALREADY_INITIALIZED,

    /**
     * status Data required for configuration is not available.
     */
    CONFIGURATION_REQUIRED_DATA_NOT_AVAILABLE,

    /**
     * status Invalid parameter.
     */
    INVALID_PARAMETER,

    /**
     * status Invalid configuration parameter.
     */
    INVALID_CONFIGURATION_PARAMETER,

    /**
     * status The operation is not performed in its proper state.
     */
    INVALID_STATE,

    /**
     * status An error encountered while retrieving cached content.
     */
    CACHE_CONTENT_RETRIEVAL_ERROR,

    /**
     * status Cache consistency error.
     */
    CACHE_CONSISTENCY_ERROR,

    /**
     * status Download and play bitrate mismatch.
     */
    CONTENT_DOWNLOAD_PLAY_BITRATE_MISMATCH,

    /**
     * status Download and play audio track name mismatch.
     */
    CONTENT_DOWNLOAD_PLAY_AUDIO_TRACK_NAME_MISMATCH,

    /**
     * status Download and play tracks size mismatch.
     */
    CONTENT_DOWNLOAD_PLAY_TRACKS_SIZE_MISMATCH,

    /**
     * status Download and play subtitle track mismatch.
     */
    CONTENT_DOWNLOAD_PLAY_SUBTITLE_TRACK_MISMATCH,

    /**
     * status Unsupported operation.
     */
    NOT_SUPPORTED,

    /**
     * status Player verification failed.
     */
    PLAYER_VERIFICATION_FAILED,

    /**
     * status API usage has expired.
     */
    API_USAGE_EXPIRED,

    /**
     * status The device is not tied.
     */
    DEVICE_NOT_TIED,

    /**
     * status RAD parse error
     */
    RAD_PARSE_ERROR,

    /**
     * Player preparation error.
     */
    MEDIA_PLAYER_PREPARATION_ERROR,

    /**
     * Invalid key material.
     */
    DRM_INVALID_KEY_MATERIAL,

    /**
     * Invalid DRM header
     */
    DRM_INVALID_HEADER,

    /**
     * Declaration order fixes ordinal(), values() and compareTo: SUCCESS is 0 and this constant is
     * 50, with MEDIA_PLAYER_INTERNAL_ERROR at 51 and INTERRUPTED at 52. Inserting or removing a
     * constant above a given one shifts its ordinal, so any stored or exchanged ordinal would then
     * name a different error; new constants belong at the end. Renaming a constant breaks valueOf
     * for names already written out, since valueOf matches the exact, case-sensitive name and
     * throws IllegalArgumentException for an unknown one. The enum carries no fields, so its name
     * and ordinal are all that identify an error, and EnumMap or EnumSet keyed on it follow the
     * same order.
     */
    DRM_INVALID_OPERATION,

    /**
     * Media player internal error.
     */
    MEDIA_PLAYER_INTERNAL_ERROR,

    /**
     * Operation interrupted.
     */
    INTERRUPTED
}
