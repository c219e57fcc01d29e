/*
 * Hands out settings objects for the queue screen, each set to the shared key "queue" through
 * setSharedKey after construction. The list settings always report list view, whatever was saved.
 */
package app.tordavia.shared.settings;

import android.content.Context;

import com.cd.sdk.lib.models.enums.Enums;

public class QueueHelper
{
	private static final String	SHARED_KEY	= "queue";
	
	private Context	mContext;
	
	public QueueHelper(Context context)
	{
		mContext = context;
	}
	
	public ProductFilterSettings getProductFilterSettings()
	{
		ProductFilterSettings filterSettings = new ProductFilterSettings(mContext);
		filterSettings.setSharedKey(SHARED_KEY);
		return filterSettings;
	}

	public ProductListSettings getProductListSettings()
	{
		// The queue's list settings always report list view.
		return new QueueListSettings(mContext);
	}
	
	/**
	 * Internal class for Queue list settings
	 */
	private class QueueListSettings extends ProductListSettings
	{
		public QueueListSettings(Context context)
		{
			super(context);
			setSharedKey(SHARED_KEY);
		}
		
		@Override
		public Enums.ProductViewSettingTypeEnum loadProductViewSettingType()
		{
			// Ignores any saved value, so saveProductViewSettingType has no visible effect for the
			// queue.
			return Enums.ProductViewSettingTypeEnum.LIST_VIEW;
        }
	}
}
