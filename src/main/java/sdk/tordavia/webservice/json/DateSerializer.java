/*
 * Writes a Date as a JSON number holding its milliseconds since the epoch, and writes null for a
 * null Date.
 */
package sdk.tordavia.webservice.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

final class DateSerializer implements JsonSerializer<Date>
{
	/**
	 * The parser argument is ignored and nothing is kept.
	 */
	DateSerializer(JsonClientResponseParser jsonClientResponseParser) 
	{
	}
	
	@Override public final JsonElement serialize(Date src, final Type srcType, final JsonSerializationContext context) 
	{
		if (src == null) 
		{
			return null;
		}
		else
		{
			return new JsonPrimitive(src.getTime());
		}
	}
}
