/*
 * Stores which product view layout the user picked and reads it back, saving the enum's integer
 * value through saveShared. When nothing was saved it falls back to the application's configured
 * view type and then to OPTION.
 */
package app.tordavia.shared.settings;

import android.content.Context;

import app.tordavia.shared.CDApplication;

import com.cd.sdk.lib.models.enums.Enums;

public class ProductListSettings extends AbstractSettings
{
	public static final String PRODUCT_VIEW_SETTING_TYPE_KEY = "productViewSettingType";

	public ProductListSettings(Context context)
	{
		super(context, "");
	}

	public	ProductListSettings(Context context, String uniqueKey)
	{
		super(context, uniqueKey);
	}
	
	public void saveProductViewSettingType(Enums.ProductViewSettingTypeEnum type)
	{
		saveShared(PRODUCT_VIEW_SETTING_TYPE_KEY, type.getValue());
	}

	public Enums.ProductViewSettingTypeEnum loadProductViewSettingType()
	{
		// -1 stands for no saved choice; any other value is turned back into a type with getEnum.
		Integer savedValue = loadSharedInteger(PRODUCT_VIEW_SETTING_TYPE_KEY, -1);
		// Check for a saved setting
		Enums.ProductViewSettingTypeEnum settingType;
		if (savedValue != -1)
			settingType = Enums.ProductViewSettingTypeEnum.getEnum(savedValue);
		else
		{
				// With no saved choice the application's configured type is used, or OPTION when
				// that is null too.
				settingType = CDApplication.getCDApplication().getInstance().getProductViewSettings();
				if (settingType == null)
					settingType = Enums.ProductViewSettingTypeEnum.OPTION;
		}
		return settingType;
	}
}
