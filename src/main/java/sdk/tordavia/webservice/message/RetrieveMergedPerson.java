/*
 * Pairs a RetrievePersonMetadata request with a RetrievePersonContext request under the name
 * "PersonMerged"; once the Response holds both halves, mergeResponses builds one MergedPerson from
 * them.
 */
package sdk.tordavia.webservice.message;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.MergedPerson;

/**
 * A person with only the related products that qualify for the subscriber.
 */
public class RetrieveMergedPerson {
	private static String serviceName = "PersonMerged";

	public class Request extends MergedRequestBase<RetrievePersonMetadata.Request, RetrievePersonMetadata.Response, RetrievePersonContext.Request, RetrievePersonContext.Response> {
		public Request() {
			// The merged name belongs to the pair; the two halves keep "Person" and
			// "RetrievePersonContext".
			super(serviceName);
			this.metaRequest = RetrievePersonMetadata.createEmptyRequest();
			this.coreRequest = RetrievePersonContext.createEmptyRequest();
			// Recorded as Class objects because the four type arguments are not available at run
			// time.
			this.metaRequestClazz = RetrievePersonMetadata.Request.class;
			this.metaResponseClazz = RetrievePersonMetadata.Response.class;
			this.coreRequestClazz = RetrievePersonContext.Request.class;
			this.coreResponseClazz = RetrievePersonContext.Response.class;
		}

		@Override
		public Response getEmptyResponse() {
			return new Response();
		}

		@Override
		public WebServicesResponseBase parseResponse(String responseText) {
			return new JsonClientResponseParser<Response>(Response.class).fromJSONResponse(responseText);
		}
	}

	public class Response extends MergedResponseBase<RetrievePersonMetadata.Response, RetrievePersonContext.Response> {
		public MergedPerson MergedPerson;

		public Response() {
			ServiceName = serviceName;
			this.shouldMerge = true;
		}

		@Override
		public void mergeResponses() {
			// Reads both halves, so it belongs after both are set; an unset half is passed as
			// null.
			this.MergedPerson = new MergedPerson(this.metaResponse, this.coreResponse);
		}
	}

	public static Request createEmptyRequest() {
		return new RetrieveMergedPerson().new Request();
	}
}
