/*
 * Defines the metadata request for the Categories resource and a Response holding a list of
 * categories. The Request builds its URL by appending path segments to the inherited base URL, and
 * it uses the bare RequestName as its request key.
 */
package sdk.tordavia.webservice.message;

import java.util.List;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.Category;

/**
 * Request definition for RetrieveCategoriesMetadata.
 */

public class RetrieveCategoriesMetadata {
    /**
     * The service name.
     */
    private static String serviceName = "Categories";

    /**
     * The request definition.
     */
    public class Request extends MetadataRequestBase {
        /**
         * The id.
         */
        public Integer Id;
        /**
         * The external reference.
         */
        public String ExternalReference;
        /**
         * The include children.
         */
        public boolean IncludeChildren = true;

        /**
         * Instantiates a new request.
         */
        public Request() {
            super(serviceName);
        }

        @Override
        public Response getEmptyResponse() {
            return new Response();
        }

        @Override
        public WebServicesResponseBase parseResponse(String responseText) {
            JsonClientResponseParser<Response> parser = new JsonClientResponseParser<>(
                    Response.class);

            return parser.fromJSONResponse(responseText);
        }

        /**
         * The key ignores Id, ExternalReference and IncludeChildren, so two requests that differ
         * only in those fields give the same key.
         */
        @Override
        public String getRequestKey() {
            return this.RequestName;
        }

        @Override
        public String GetRequestUrl() {
            // Segments are appended in a fixed order: ExternalReference only when it is non-null
            // and non-empty, Id only when non-null, then IncludeChildren always, followed by a
            // trailing slash. For example, ExternalReference "abc", Id null and IncludeChildren
            // true give base + "/ExternalReference/abc/IncludeChildren/true/".
            String r = super.getBaseUrl();
            if (ExternalReference != null && !ExternalReference.isEmpty())
                r = r + "/ExternalReference/" + ExternalReference;
            if (Id != null) r = r + "/Id/" + Id;
            r = r + "/IncludeChildren/" + IncludeChildren + "/";
            return r;
        }
    }

    /**
     * The Response definition.
     */
    public class Response extends MetadataResponseBase {

        /**
         * The categories.
         */

        public List<Category> Categories;

        /**
         * Instantiates a new response.
         */

        public Response() {
            ServiceName = serviceName;
        }
    }

    /**
     * Creates the empty request.
     *
     * @return the request
     */
    public static Request createEmptyRequest() {
        // Request is an inner class, so an enclosing instance is created first.
        return new RetrieveCategoriesMetadata().new Request();
    }
}
