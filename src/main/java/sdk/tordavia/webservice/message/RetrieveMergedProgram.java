/*
 * Pairs a RetrieveProgramMetadata request with a RetrieveProgramContext request under the name
 * "ProgramMerged". setProgramId points both halves at the same program, and once the Response
 * holds both answers, mergeResponses builds one MergedProgram, which getMergedProgram returns.
 */
package sdk.tordavia.webservice.message;

import java.util.ArrayList;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.MergedProgram;

/**
 * A program with the subscriber's contexts for it.
 */
public class RetrieveMergedProgram {
	private static String serviceName = "ProgramMerged";

	public class Request extends MergedRequestBase<RetrieveProgramMetadata.Request, RetrieveProgramMetadata.Response, RetrieveProgramContext.Request, RetrieveProgramContext.Response> {
		public Request() {
			super(serviceName);
			this.metaRequest = RetrieveProgramMetadata.createEmptyRequest();
			this.coreRequest = RetrieveProgramContext.createEmptyRequest();
			// Class objects carry the type arguments, which erasure removes at run time.
			this.metaRequestClazz = RetrieveProgramMetadata.Request.class;
			this.metaResponseClazz = RetrieveProgramMetadata.Response.class;
			this.coreRequestClazz = RetrieveProgramContext.Request.class;
			this.coreResponseClazz = RetrieveProgramContext.Response.class;
		}

		@Override
		public Response getEmptyResponse() {
			return new Response();
		}

		@Override
		public WebServicesResponseBase parseResponse(String responseText) {
			return new JsonClientResponseParser<Response>(Response.class).fromJSONResponse(responseText);
		}

		/**
		 * Example: setProgramId("p1") sets the metadata Id to "p1" and replaces the context Ids
		 * with ["p1"]; a second call keeps only the newest id.
		 */
		public void setProgramId(String value) {
			this.metaRequest.Id = value;
			this.coreRequest.Ids = new ArrayList<String>();
			this.coreRequest.Ids.add(value);
		}
	}

	public class Response extends MergedResponseBase<RetrieveProgramMetadata.Response, RetrieveProgramContext.Response> {
		public MergedProgram MergedProgram;

		public Response() {
			ServiceName = serviceName;
			// Marks this response for merging; the base default is false.
			this.shouldMerge = true;
		}

		@Override
		public void mergeResponses() {
			this.MergedProgram = new MergedProgram(this.metaResponse, this.coreResponse);
		}

		/**
		 * A fresh Response returns null here until the field is set, for example by
		 * mergeResponses.
		 */
		public MergedProgram getMergedProgram() {
			return MergedProgram;
		}
	}

	public static Request createEmptyRequest() {
		return new RetrieveMergedProgram().new Request();
	}
}
