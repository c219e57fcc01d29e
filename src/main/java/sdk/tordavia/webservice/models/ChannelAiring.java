/*
 * Data holder pairing a channel id and colour logo with that channel's program airings.
 */
package sdk.tordavia.webservice.models;

import java.util.List;

public class ChannelAiring {
    public Integer ChannelId;
    public String ChannelColorLogo;
    public List<ProgramAiring> ProgramAirings;
}
