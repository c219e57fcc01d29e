/*
 * Plain mutable holder for one swim-lane row that exposes a title text, title URL, item list and
 * category ID through ISwimLaneRow; every field starts null, and each getter returns exactly what
 * its setter last stored.
 */
package app.tordavia.shared.models;

import app.tordavia.shared.interfaces.ISwimLaneItem;
import app.tordavia.shared.interfaces.ISwimLaneRow;

import java.util.List;

public class SwimLaneRowData implements ISwimLaneRow {

	private String mTitleUrl = null;
	private String mTitleText = null;
	/**
	 * The caller's list is stored by reference, so later changes to that list show through
	 * getItems.
	 */
	private List<ISwimLaneItem> mItems = null;
	private Integer mCategoryID = null;

	@Override
	public void setTitleUrl(final String url) {
		this.mTitleUrl = url;

	}

	@Override
	public String getTitleUrl() {
		return this.mTitleUrl;
	}

	@Override
	public void setTitleText(final String text) {
		this.mTitleText = text;

	}

	@Override
	public String getTitleText() {
		return this.mTitleText;
	}

	@Override
	public void setItems(final List<ISwimLaneItem> items) {
		this.mItems = items;

	}

	@Override
	public List<ISwimLaneItem> getItems() {
		return this.mItems;
	}

	public void setBucketCategory(final Integer categoryID) {
		this.mCategoryID = categoryID;
	}

	@Override
	public Integer getCategoryID() {
		return this.mCategoryID;
	}

}
