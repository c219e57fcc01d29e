/*
 * Playback policy settings held as boxed values. A null flag or limit means the value was not
 * given, which is distinct from false or 0.
 */
package sdk.tordavia.webservice.models;

public class PolicyThumbnail {
    public Identifier Id;
    public String Name;
    public Boolean EnforceSpeedBump;
    public Boolean AllowPause;
    public Integer PauseLimit;
    public Boolean AllowFastForward;
    public Boolean AllowInstantView;
    public Boolean AllowRewind;
    public Boolean AllowRewindPastProgram;
    public Boolean AllowStartOver;
    public Boolean AllowCatchup;
    public Integer ConcurrentStreams;
    public Integer MaximumRewindLimit;
}
