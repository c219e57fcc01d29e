package sdk.tordavia.webservice.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

/**
 * Counterpart of JsonClientResponseParser: writes a request as the JSON body. Transient fields
 * (RequestName, ServicesDomain...) are left out by Gson.
 */
public class JsonClientRequestParser<R>
{
	public String toJSONRequest(R request)
	{
		Gson gson = new GsonBuilder()
				.registerTypeAdapter(Date.class, new DateSerializer(null))
				.create();

		return gson.toJson(request);
	}
}
