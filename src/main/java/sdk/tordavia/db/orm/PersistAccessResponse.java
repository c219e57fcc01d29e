package sdk.tordavia.db.orm;

import com.cd.sdk.lib.models.BaseModel;

import java.util.List;

import sdk.tordavia.common.message.ResponseBase;

/**
 * Generic response from the {@link PersistAccessInterface}
 *
 * @param <T> typed data for {@link ResponseBase}
 */
public class PersistAccessResponse<T extends BaseModel> extends ResponseBase {

	/**
	 * True if execution succeeded
	 */
	public boolean isSuccess;

	/**
	 * Id of the created item
	 */
	public Integer id;

	/**
	 * Response item
	 */
	public T item;

	/**
	 * Response item list;
	 */
	public List<T> itemList;
}
