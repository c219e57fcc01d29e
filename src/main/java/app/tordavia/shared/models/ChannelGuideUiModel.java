/*
 * Wraps one channel's guide data for display and works out, from the current clock, which of its
 * program airings is on air now. The constructor and each time-dependent getter call
 * setCurrentProgramData, which asks pickCurrentProgram for the airing that covers the present
 * moment. It then copies that airing's name, start and end into fields. pickCurrentProgram also
 * remembers the airing's position as a fallback. Start-over availability comes from a
 * ProgramContext supplied separately through setContextForCurrentProgram.
 */
package app.tordavia.shared.models;

import app.tordavia.shared.util.Utils;

import java.util.Date;
import java.util.List;

import sdk.tordavia.webservice.models.GuidanceRatingThumbnail;
import sdk.tordavia.webservice.models.ProgramAiring;
import sdk.tordavia.webservice.models.ProgramContext;

public class ChannelGuideUiModel
{
	private String mChannelName;
	private String mChannelLogoUrl;
	private String mType;
	private String mValue;
	private boolean mIsEntitled;
	private List<ProgramAiring> mAllProgramAirings;
	private ProgramContext mCurrentlyPlayingProgramContext;
	private String mCurrentProgramName;
	private String mCurrentProgramStartTime;
	private String mCurrentProgramEndTime;
	/**
	 * Position of the last airing found to be on air. It starts at 0 and is reused by
	 * pickCurrentProgram when no airing covers the current time.
	 */
	private int mCurrentProgramIndex;
	private Boolean mAllowStartOver;

	public ChannelGuideUiModel(String channelName, String logoUrl, String type, String value,
							   boolean isEntitled, List<ProgramAiring> _allAirings)
	{
		mChannelName = channelName;
		mAllProgramAirings = _allAirings;
		mChannelLogoUrl = logoUrl;
		mType = type;
		mValue = value;
		mIsEntitled = isEntitled;


        setCurrentProgramData();
	}

    /**
     * Returns true on every call, because isProgrammingOutdated returns false. When
     * pickCurrentProgram returns null (a null or empty airing list), the previous name, start and
     * end values are kept.
     */
    public boolean setCurrentProgramData()
    {
        boolean dataIsUpdated = true;
        //If program airings are out of date the current program data is not updated
        if (isProgrammingOutdated())
        {
            dataIsUpdated = false;
        }
        else
        {
            ProgramAiring currentProgram = pickCurrentProgram();
            if(currentProgram != null)
            {
                mCurrentProgramName = currentProgram.ProgramName;
                mCurrentProgramStartTime = currentProgram.StartTime;
                mCurrentProgramEndTime = currentProgram.EndTime;
            }
        }

        return dataIsUpdated;
    }
	
	private boolean isProgrammingOutdated()
	{
	    return false;
	}
	
	/**
	 * True once the current time is past the stored end time of the current program.
	 */
	private boolean isCurrentProgramOutdated()
	{
        Date dateNow = new Date();
        Date currentProgramEndDate = Utils.getDateFromStringYyyyMmDdTHhmmSS(mCurrentProgramEndTime);
        
        //If current program end time is before current time return true
        return dateNow.after(currentProgramEndDate);
	}
	
	/**
	 * Scans in list order and takes the first airing that starts at or before now and ends after
	 * now, so a boundary instant belongs to the later show. Example: with airings 10:00-10:30 and
	 * 10:30-11:00, a call at 10:30 picks index 1. At 11:15 nothing matches, so the airing at the
	 * remembered index 1 is returned again. The result is null only for a null or empty list.
	 */
	public ProgramAiring pickCurrentProgram()
	{
	    ProgramAiring returnedProgram = null;
	    int counter = 0;
        if(mAllProgramAirings != null && !mAllProgramAirings.isEmpty())
        {
            for(ProgramAiring program : mAllProgramAirings)
            {
                Date dateNow = new Date();
                Date startDate = Utils.getDateFromStringYyyyMmDdTHhmmSS(program.StartTime);
                Date endDate = Utils.getDateFromStringYyyyMmDdTHhmmSS(program.EndTime);
                
                if((dateNow.getTime() == startDate.getTime() || dateNow.after(startDate)) && dateNow.before(endDate))
                {
                    returnedProgram = program;
                    mCurrentProgramIndex = counter;
                    
                    return program;
                }
                
                counter++;
            }
        
            // The fallback reuses the remembered position, which is 0 if no airing has ever
            // matched.
            returnedProgram = mAllProgramAirings.get(mCurrentProgramIndex);
        }
        
        return returnedProgram;
	}
	
	public List<GuidanceRatingThumbnail> getCurrentProgramGuidanceRatings()
	{
	    ProgramAiring currentProgram = pickCurrentProgram();
	    
	    // Requires a non-empty airing list, because pickCurrentProgram returns null otherwise and
	    // this line dereferences the result.
	    return currentProgram.GuidanceRatings;
	}

    public String getChannelId()
    {
        return null;
    }

    public String getChannelName() { return mChannelName; }
    
    /**
     * Refreshes from the clock before returning, so repeated calls follow the schedule as time
     * passes; the start and end time getters behave the same way.
     */
    public String getCurrentlyPlayingProgramName()
    {
        setCurrentProgramData();
        return mCurrentProgramName;
    }
    
    public String getChannelLogoUrl()
    {
        return mChannelLogoUrl;
    }

    public String getType()
    {
        return mType;
    }

    public String getValue()
    {
        return mValue;
    }

    public boolean isEntitled()
    {
        return mIsEntitled;
    }

    public String getCurrentProgramStartTime()
    {
        setCurrentProgramData();
        return mCurrentProgramStartTime;
    }

    public String getCurrentProgramEndTime()
    {
        setCurrentProgramData();
        return mCurrentProgramEndTime;
    }

    public void setContextForCurrentProgram(ProgramContext context)
    {
        mCurrentlyPlayingProgramContext = context;
    }

    public ProgramContext getCurrentlyPlayingContext()
    {
        return mCurrentlyPlayingProgramContext;
    }

    public boolean isStartOverEnabled()
    {
        // Treats a missing context, policy or AllowStartOver value as false; only an explicit true
        // enables start-over.
        return (mCurrentlyPlayingProgramContext == null || mCurrentlyPlayingProgramContext.Policy == null || mCurrentlyPlayingProgramContext.Policy.AllowStartOver == null) ? false : mCurrentlyPlayingProgramContext.Policy.AllowStartOver;
    }
}
