/*
 * Analytics strategy that forwards selected tracking events as custom events with attributes.
 * handleEvent drops LOGGING events and lets the base strategy process the rest. It pushes only
 * broadcast events that shouldPostEventToAnswers accepts. pushEventToRemote names the event
 * through generateEventIdentifier, which joins the screen-adjusted category from
 * addContextToCategory with the action. It then copies the argument bundle into attributes.
 */
package app.tordavia.shared.models;

import android.content.Context;
import android.os.Bundle;

import app.tordavia.shared.R;
import app.tordavia.shared.broadcast.models.BaseBroadcastEnums.EnumTrackingAction;
import app.tordavia.shared.broadcast.models.BaseBroadcastEnums.EnumTrackingViewCategory;
import app.tordavia.shared.broadcast.models.CDBaseBroadcastEvent;

import com.cd.sdk.lib.interfaces.analytics.BaseAnalyticsStrategy;
import com.cd.sdk.lib.interfaces.analytics.IAnalyticsEvent;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.logging.Level;

import sdk.tordavia.common.CDLog;

public class AnswersAnalyticsStrategy extends BaseAnalyticsStrategy
{
    protected Context mContext;
    private static final String LOG_TAG = CDLog.makeLogTag(AnswersAnalyticsStrategy.class);

	public AnswersAnalyticsStrategy(Context context)
	{
		this.mContext = context;
		this.mDebug = false;
	}

	@Override
	public <T extends IAnalyticsEvent> boolean handleEvent(T analyticsEvent)
	{
		boolean wasHandled = false;

		// LOGGING actions return false before the base strategy ever sees them.
		if(analyticsEvent.getAction() == EnumTrackingAction.LOGGING)
			return wasHandled;
		
		super.handleEvent(analyticsEvent);
		if (analyticsEvent instanceof CDBaseBroadcastEvent && shouldPostEventToAnswers(analyticsEvent))
		{
			wasHandled = pushEventToRemote(analyticsEvent);
		}
		
		return wasHandled;
	}

	public String addContextToCategory(IAnalyticsEvent analyticsEvent)
	{
		// Precondition: the view category must be a non-null EnumTrackingViewCategory, otherwise
		// the cast or toString throws.
		EnumTrackingViewCategory category = (EnumTrackingViewCategory)analyticsEvent.getViewCategory();
		String renderedCategory = category.toString();
		
		Bundle eventContext = analyticsEvent.getArgumentBundle();
		
		if(eventContext != null && eventContext.getString("screen") != null)
		{
			String contextualData = eventContext.getString("screen");
			
			// Example: with screen "Home", SORT becomes "Home" followed by the SORT text, and MENU
			// becomes the MENU text followed by "Home". Other categories keep the plain category
			// text, as does any event whose bundle has no screen.
			switch (category)
			{
			case SCREENTYPE:
			case SORT:
				renderedCategory = contextualData + renderedCategory;
				break;

			case MENU:
			case SETTINGS:
				renderedCategory = renderedCategory + contextualData;
				break;
			}

		}
		
		return renderedCategory;
	}
	
	@Override
	public <T extends IAnalyticsEvent> String generateEventIdentifier(T analyticsEvent)
	{
		String formattedIdentifier = null;
		// The resource string is used as a format with two arguments: the category text first, the
		// action text second.
		String eventAnalyticsFormatter = this.mContext.getResources().getString(R.string.events_analytics_formatter);
		EnumTrackingAction eventTrackingAction = (EnumTrackingAction) analyticsEvent.getAction();

		// A null action yields a null identifier, which makes pushEventToRemote send nothing and
		// return false.
		if (eventTrackingAction != null && eventTrackingAction.toString() != null)
		{
			formattedIdentifier = String.format(eventAnalyticsFormatter, addContextToCategory(analyticsEvent), eventTrackingAction.toString());
		}
		else
		{
			CDLog.getLogger().log(Level.SEVERE, "Event, category and the event analytics formatter string must not be null.");
		}

		return formattedIdentifier;
	}

	public <T extends IAnalyticsEvent> boolean shouldPostEventToAnswers(T analyticsEvent)
	{
		boolean shouldSendToAnswers = false;

		EnumTrackingAction trackingAction = (EnumTrackingAction)analyticsEvent.getAction();
		// Only these four actions are ever sent; any other action returns false.
		if(trackingAction == EnumTrackingAction.NAVIGATE || trackingAction == EnumTrackingAction.CLICK
				|| trackingAction == EnumTrackingAction.DOWNLOAD_COMPLETE || trackingAction == EnumTrackingAction.ORDER_COMPLETE)
		{
			shouldSendToAnswers = true;
			// For the three filter categories the bundle's "value" decides. "off" suppresses the
			// event. "on" is removed from the same bundle the event carries, so later readers of
			// that bundle no longer see it. Any other value passes unchanged.
			if (analyticsEvent.getViewCategory() == EnumTrackingViewCategory.GENREFILTER  
				|| analyticsEvent.getViewCategory() == EnumTrackingViewCategory.RATINGFILTER
				|| analyticsEvent.getViewCategory() == EnumTrackingViewCategory.LOCKERFILTER)
			{				
				Bundle eventBundle = analyticsEvent.getArgumentBundle();
				if (eventBundle != null && "off".equals(eventBundle.getString("value")))
				{
					return false;
				}
				else if (eventBundle != null && "on".equals(eventBundle.getString("value")))
				{
					// the "on" value is not sent as an attribute
					eventBundle.remove("value");
				}
			}
		}
		
		return shouldSendToAnswers;
	}

	@Override
	public <T extends IAnalyticsEvent> boolean pushEventToRemote(T analyticsEvent)
	{
        Bundle eventBundle = analyticsEvent.getArgumentBundle();
        // A missing bundle becomes an empty one, so the event is still sent, just with no
        // attributes.
        if(eventBundle == null)
            eventBundle = new Bundle();
        
        String analyticsEventIdentifier = generateEventIdentifier(analyticsEvent);

        CustomEvent event = null;
        if (analyticsEventIdentifier != null) {
            event = new CustomEvent(analyticsEventIdentifier);
        }
        if(eventBundle != null && event != null && eventBundle.keySet() != null)
        {
            for (String key : eventBundle.keySet()) 
            {
            	// ProductID is never copied into the attributes.
            	if (key.equals("ProductID"))
            		continue;
            	try
            	{	            	
	            	Object param = eventBundle.get(key);
	            	if (param instanceof String)
	            	{	
	            		event.putCustomAttribute(key, param.toString());
	            	}
	            	else if (param instanceof Number)
	            	{	
	            		event.putCustomAttribute(key, (Number) param);
	            	}
	            	else
	            	{
	            		// Other types, such as booleans, are sent in their string form. A null
	            		// value makes toString throw, and that key is skipped by the catch below.
	            		CDLog.getLogger().log(Level.WARNING, "Sending up non-String or non-Number types can yield unexpected behavior");
	            		event.putCustomAttribute(key, param.toString());
	            	}	            	
            	}
            	catch (Exception e)
            	{
            		//swallow
            	}
            }
        }
		
        if(event != null)
        {
            CDLog.getLogger().log(Level.FINE, "Sending analytics to Answers  ************");
            CDLog.getLogger().log(Level.FINE, event.toString());
            Answers.getInstance().logCustom(event);
        }
        
        // True exactly when an event name could be built and the event was logged.
        return (event != null);
	}
}
