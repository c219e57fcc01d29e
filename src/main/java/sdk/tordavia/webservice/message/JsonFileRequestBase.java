package sdk.tordavia.webservice.message;

/**
 * Base of the requests for a plain JSON file; the RequestName is the file's absolute URL.
 */
public class JsonFileRequestBase extends WebServicesRequestBase
{
	public JsonFileRequestBase(String url)
	{
		super(url);
	}
}
