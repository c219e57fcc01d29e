/*
 * Pairs a RetrieveCategoriesMetadata request with a RetrieveCategoryContext request under one
 * name, "CategoriesMerged". The Request builds both halves; after the Response's metaResponse and
 * coreResponse are filled, mergeResponses combines them into one MergedCategory.
 */
package sdk.tordavia.webservice.message;

import sdk.tordavia.webservice.json.JsonClientResponseParser;
import sdk.tordavia.webservice.models.MergedCategory;

/**
 * The category tree without the categories that do not qualify for the subscriber.
 */
public class RetrieveMergedCategories {
	private static String serviceName = "CategoriesMerged";

	public class Request extends MergedRequestBase<RetrieveCategoriesMetadata.Request, RetrieveCategoriesMetadata.Response, RetrieveCategoryContext.Request, RetrieveCategoryContext.Response> {
		public Request() {
			super(serviceName);
			// Each half is a complete request of its own and keeps its own name.
			this.metaRequest = RetrieveCategoriesMetadata.createEmptyRequest();
			this.coreRequest = RetrieveCategoryContext.createEmptyRequest();
			// Class objects are kept beside the instances because generic type arguments are
			// erased at run time.
			this.metaRequestClazz = RetrieveCategoriesMetadata.Request.class;
			this.metaResponseClazz = RetrieveCategoriesMetadata.Response.class;
			this.coreRequestClazz = RetrieveCategoryContext.Request.class;
			this.coreResponseClazz = RetrieveCategoryContext.Response.class;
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

	public class Response extends MergedResponseBase<RetrieveCategoriesMetadata.Response, RetrieveCategoryContext.Response> {
		public MergedCategory MergedCategory;

		public Response() {
			ServiceName = serviceName;
			// The base leaves this false; setting it marks the response as one whose halves are
			// merged.
			this.shouldMerge = true;
		}

		@Override
		public void mergeResponses() {
			this.MergedCategory = new MergedCategory(this.metaResponse, this.coreResponse);
		}
	}

	public static Request createEmptyRequest() {
		return new RetrieveMergedCategories().new Request();
	}
}
