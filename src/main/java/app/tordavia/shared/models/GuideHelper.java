/*
 * Indexes a channel list and an airing list by numeric channel id and joins them into
 * ChannelGuideUiModel rows. The constructor builds both maps. createChannelGuideElements then
 * builds the row list once and caches it. getIndex and getUiElement search that cached list, so it
 * must be built before they are called. Lookups from a row back to its airing or channel reparse
 * the row's string id into the same integer key.
 */
package app.tordavia.shared.models;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.webservice.models.ChannelAiring;
import sdk.tordavia.webservice.models.MergedChannel;
import sdk.tordavia.webservice.models.ProgramAiring;

public class GuideHelper
{
    private static final String TAG = CDLog.makeLogTag(GuideHelper.class);

	private Map<Integer, ChannelAiring> mAiringMap;
	private Map<Integer, MergedChannel> mChannelMap;
	private ArrayList<ChannelGuideUiModel> mChannelGuideElements;
	private String mContextId;
	private String mEndTime;

	public GuideHelper(Context context, String contextId, String endTime, List<ChannelAiring> channelAirings, List<MergedChannel> mergedChannels)
	{
		createChannelAiringMap(mergedChannels, channelAirings);
		
		setContextId(contextId);
		setEndTime(endTime);
	}
	
	/**
	 * Channels whose id is not numeric are logged and left out, as is any channel whose id parses
	 * to -1, since -1 marks a failed parse. When two entries share an id, the later one replaces
	 * the earlier in either map.
	 */
	private void createChannelAiringMap(List<MergedChannel> mergedChannels, List<ChannelAiring> channelAirings)
	{
		mChannelMap = new HashMap<Integer, MergedChannel>();
		
		for (MergedChannel ch : mergedChannels)
		{
			int id = -1;
			try
			{
				id = Integer.valueOf(ch.Id.Value);
			}
			catch (NumberFormatException e)
			{
				CDLog.getLogger().log(Level.SEVERE, "Error casting Identifier of channel to Integer of the following " + ch.Name);
			}
			
			if (id != -1)
			{
				mChannelMap.put(id, ch);
			}
		}
		
		mAiringMap = new HashMap<Integer, ChannelAiring>();
		
		for (ChannelAiring airing : channelAirings)
		{
			mAiringMap.put(airing.ChannelId, airing);
		}
	}
	
	public List<ChannelGuideUiModel> createChannelGuideElements()
	{
		// The list is built only on the first call; later calls return the same list without
		// rereading the maps.
		if (mChannelGuideElements == null)
		{
			mChannelGuideElements = new ArrayList<ChannelGuideUiModel>();
		}
		else
		{
		    return mChannelGuideElements;
		}

		// Rows follow HashMap iteration order, not the order of the input lists, and an airing
		// with no matching channel produces no row.
		for (ChannelAiring airing : mAiringMap.values())
		{
			MergedChannel channel = mChannelMap.get(airing.ChannelId);

			if (channel != null)
			{
			    String name = channel.Name;
			    String logoUrl = airing.ChannelColorLogo;
			    String type = channel.Id.Type;
			    String value = channel.Id.Value;
			    boolean isEntitled = channel.isEntitled;
			    
				ChannelGuideUiModel element = new ChannelGuideUiModel(name, logoUrl, type, value, isEntitled, airing.ProgramAirings);
				mChannelGuideElements.add(element);
			}
		}

		return mChannelGuideElements;
	}
	
	public List<ProgramAiring> createExpandedGuideElements(ChannelGuideUiModel channel)
	{
		// Throws NumberFormatException for a non-numeric value, and the following line needs an
		// airing stored under that id.
		ChannelAiring airing = mAiringMap.get(Integer.valueOf(channel.getValue()));
		
		return airing.ProgramAirings;
	}
	
	/**
	 * Returns the position of the row whose numeric id matches the channel, or -1. A channel with
	 * an unparseable id keeps -1 and so matches no row, because ids that parse to -1 never enter
	 * the channel map.
	 */
	public int getIndex(MergedChannel initialChannel)
	{
		int channelId = -1;
		
		try
		{
			channelId = Integer.valueOf(initialChannel.Id.Value);
		}
		catch (NumberFormatException e)
		{
			CDLog.getLogger().log(Level.SEVERE, "Error casting Identifier of channel to Integer of the following " + initialChannel.Name);
		}
		
		
		// Needs createChannelGuideElements to have run first, because the list is null until then.
		for (int i = 0; i < mChannelGuideElements.size(); i++)
		{
			try
			{
				int tempId = Integer.valueOf(mChannelGuideElements.get(i).getValue());

				if (tempId == channelId)
				{
					return i;
				}  
			}
			catch (NumberFormatException e)
			{
				CDLog.getLogger().log(Level.SEVERE, "Error casting Identifier of channel to Integer of the following " + initialChannel.Name);
			}
		}
		
		return -1;
	}
	
	public MergedChannel getMergedChannel(ChannelGuideUiModel channel)
	{
	    return mChannelMap.get(Integer.valueOf(channel.getValue()));
	}
	
	public MergedChannel getMergedChannel(int position)
	{
	    // Positions index the channel map's iteration order, which need not match the row order.
	    // An out-of-range position throws IndexOutOfBoundsException.
	    List<MergedChannel> channels = new ArrayList<MergedChannel>(mChannelMap.values());
	    
	    return channels.get(position);
	}

	public ChannelGuideUiModel getUiElement(MergedChannel initialChannel)
	{
		ChannelGuideUiModel elementToReturn = null;
		
		for (ChannelGuideUiModel model : mChannelGuideElements)
		{
			String value = model.getValue();
			// Compares the string ids directly, treating two nulls as equal, and returns the first
			// match or null.
			if (value == null ? initialChannel.Id.Value == null : value.equals(initialChannel.Id.Value))
			{
				elementToReturn =  model;
				break;
			}
		}
		
		return elementToReturn;
	}
	
	public String getContextId()
	{
		return mContextId;
	}
	
	public void setContextId(String mContextId)
	{
		this.mContextId = mContextId;
	}
	
	public String getEndTime()
	{
		return mEndTime;
	}
	
	public void setEndTime(String mEndTime)
	{
		this.mEndTime = mEndTime;
	}
}
