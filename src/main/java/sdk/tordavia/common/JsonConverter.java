package sdk.tordavia.common;

import com.google.gson.Gson;

/**
 * Turns a model into JSON and back with Gson.
 *
 * @param <T> model type
 */
public class JsonConverter<T> {

	private final Gson gson = new Gson();

	public String toJson(T item) {
		return gson.toJson(item);
	}

	/**
	 * Returns null for null or empty text.
	 */
	public T fromJson(String json, Class<T> className) {
		return gson.fromJson(json, className);
	}
}
