/*
 * Deserializes a JSON response body into the class given at construction. Each call builds its own
 * Gson instance with date adapters registered for java.util.Date.
 */
package sdk.tordavia.webservice.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

import sdk.tordavia.webservice.message.WebServicesResponseBase;

public class JsonClientResponseParser<S extends WebServicesResponseBase>
{
    private Class<S> type;

    public JsonClientResponseParser( Class<S> type )
    {
        this.type = type;
    }

    public S fromJSONResponse( String response )
    {
        // Both adapters receive this parser, and a new Gson is built on every call, so no Gson
        // state is shared between calls.
        DateSerializer serializer = new DateSerializer(this);
        DateDeserializer deserializer = new DateDeserializer(this);

        Gson gson = new GsonBuilder()
                .registerTypeAdapter( Date.class, serializer )
                .registerTypeAdapter( Date.class, deserializer )
                .setPrettyPrinting()
                .create();

        return gson.fromJson( response, this.type );
    }
    @Override
    protected JsonClientResponseParser<S> clone()
    {
        return new JsonClientResponseParser<S>( type );
    }
}
