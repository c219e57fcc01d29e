/*
 * Turns a JSON element into a Date by reading it as a string of the form year-month-day, a literal
 * T, hours:minutes:seconds.millis and a literal Z, taken as UTC. A null element gives null, and so
 * does text that does not match the pattern, after the failure is logged.
 */
package sdk.tordavia.webservice.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;

final class DateDeserializer implements JsonDeserializer<Date>
{
	/**
	 * The parser argument is not stored or used, so the instance holds no state.
	 */
	DateDeserializer(JsonClientResponseParser jsonClientResponseParser)
	{
	}

	@Override
	public final Date deserialize(final JsonElement json, final Type type, final JsonDeserializationContext context) throws JsonParseException
	{
		if (json == null)
		{
			return null;
		}
		else
		{
			return parseDate(json);
		}
	}
	
	private static Date parseDate(JsonElement element)
	{
		Date date = null;
		
		String dateString = element.getAsString();

		// A new formatter is built on every call because SimpleDateFormat is not thread-safe, so
		// one shared instance could corrupt concurrent parses.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		// The Z is quoted as a literal, so the formatter would read the time in the device's local
		// zone without this explicit UTC setting.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

		try
		{
			date = sdf.parse(dateString);
		}
		catch (ParseException ex) 
		{	
			// The ParseException is only logged and not rethrown, so date keeps its initial null
			// and callers get null instead of a JsonParseException.
			SdkLog.getLogger().log(Level.SEVERE, "Failed to parse JSONDate due to:", ex);
		}
		
		return date;
	}
}
