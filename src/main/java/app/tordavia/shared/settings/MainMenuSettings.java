/*
 * Builds, persists and serves the two side-menu layouts, one for signed-in users and one for
 * anonymous users. getInstance creates a singleton, either restored with Gson from the
 * user-settings shared preferences or empty, and attaches the Context to it. initialize builds
 * both item arrays from the storefront pages and the application's feature flags, then store
 * writes the whole object back to the same preference key. getMenuItems picks an array on each
 * call by whether an authentication key exists. The lookups by type need the arrays to be set,
 * either restored from JSON or built by initialize.
 */
package app.tordavia.shared.settings;

import android.content.Context;
import android.content.SharedPreferences;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.settings.MainMenuItem.MenuType;

import cd.sdk.interfaces.IApplicationSettings;

import com.cd.sdk.lib.models.AdditionalMenuItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.TordaViaException;
import sdk.tordavia.webservice.models.StorefrontPageThumbnail;

public class MainMenuSettings
{
	private static final String MAIN_MENU_SETTINGS = "menuSettings";
	private static MainMenuSettings instance = null;
	private MainMenuItem menuItems[];
	private MainMenuItem anonymousMenuItems[];
	/**
	 * Marked transient so Gson skips it when writing; getInstance sets it again after every
	 * restore.
	 */
	private transient Context context;
	public List<StorefrontPageThumbnail> mPages;
	public MainMenuItem[] getMenuItems()
	{
		// The choice is made on each call, so signing in or out switches lists without rebuilding.
		// The stored context must be a CDApplication or this cast throws ClassCastException.
		if(((CDApplication) this.context).getInstance().getUserAuthInfo().getAuthenticationKey() != null) {
			return menuItems;
	    } else {
	    	return anonymousMenuItems;
	    }
	}
	
	private void setMenuItems(MainMenuItem items[])
	{
		menuItems = items;
	}
	
	private void setAnonymousMenuItems(MainMenuItem items[]) {
		anonymousMenuItems = items;
	}
	
	private MainMenuSettings()
	{
		
	}
	
	/**
	 * Only the first call reads preferences and keeps ctx; later calls ignore ctx. With no saved
	 * JSON the arrays stay null until initialize runs. Any load failure is rethrown wrapped in
	 * TordaViaException.
	 */
	public static MainMenuSettings getInstance(Context ctx) throws TordaViaException
	{		
		if (instance == null)
		{
			try {
				// Reads the same preference file and key that store writes.
				SharedPreferences userSettings = ctx.getSharedPreferences("__CD_USERSETTINGS__", Context.MODE_PRIVATE);				
				String retVal = userSettings.getString(MAIN_MENU_SETTINGS, null);
				if ((retVal == null) || retVal.isEmpty())
				{
					instance = new MainMenuSettings();
				} else {
					Gson gson = new Gson();
					instance = gson.fromJson(retVal, MainMenuSettings.class);
				}
                // Needed on both branches: Gson leaves the transient context null on a restored
                // instance.
                instance.context = ctx;
			} catch (Exception e) {
                TordaViaException error = new TordaViaException();
                error.setMessage("Error occurred loading the main menu settings class.");
                error.setOriginalException(e);
                throw error;
			}
		}
		return instance;
	}
	
	/**
	 * Serializes the whole object, including mPages and both arrays, and writes it with a
	 * synchronous commit; a failure is only logged, and the in-memory menus stay as they are.
	 */
	private void store()
	{
		try
		{
			Gson gson = new Gson();
			String jsonData = gson.toJson(this);
			SharedPreferences userSettings = context.getSharedPreferences("__CD_USERSETTINGS__", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = userSettings.edit();
			editor.putString(MAIN_MENU_SETTINGS, jsonData);
			editor.commit();
		} catch (Exception e) {
			CDLog.getLogger().log(Level.SEVERE, "Failed to store the main menu settings: ", e);
		}
	}

	/**
	 * Worked example: two pages shown, no extra categories, browse allowed, locker and downloads
	 * on and every other flag off. The signed-in list becomes PLAYERPAGE A(0), B(1), BROWSE(2),
	 * MYMOVIES(3), DOWNLOADS(4), SETTINGS(5). The anonymous list becomes A(0), B(1), BROWSE(2),
	 * SETTINGS(3), LOGIN(4).
	 */
	public void initialize(List<StorefrontPageThumbnail> pages)
    {
		mPages = pages;

        List<MainMenuItem> itemList = new ArrayList<MainMenuItem>();

        // Two separate counters keep each list's menuIndex values running from 0 in its own order,
        // although the lists contain different items.
        int anonymousViewIndex = 0;
        List<MainMenuItem> anonymousMenuList = new ArrayList<MainMenuItem>();
        int itemID = 0;
        IApplicationSettings appSettings = CDApplication.getCDApplication().getInstance();
        
        if (pages != null && !pages.isEmpty())
        {
        	if(appSettings.getShowFeaturedPages())
        	{
	            for (StorefrontPageThumbnail thumb : pages)
	            {
	            	// The page name is used as display text directly, with no resource lookup, and
	            	// the page Id becomes the contextId that getTag appends.
	            	itemList.add(new MainMenuItem(MenuType.PLAYERPAGE, thumb.Name, thumb.Id, itemID++));   
		            anonymousMenuList.add(new MainMenuItem(MenuType.PLAYERPAGE, thumb.Name, thumb.Id, anonymousViewIndex++));
	            }
        	}
        }

        List<com.cd.sdk.lib.models.MenuCategoryItem> extraMenuCategories = appSettings.getCategoryMenuItems();

        if (appSettings.getAllowBrowseSearch())
        {
            // Configured categories each get their own BROWSE entry with a resource-named title
            // and icon; only a null list falls back to the single generic Browse entry, so an
            // empty non-null list adds no browse entries at all.
            if (extraMenuCategories != null)
            {
                for (com.cd.sdk.lib.models.MenuCategoryItem extraMenuCategory : extraMenuCategories)
                {
                    String title = extraMenuCategory.menuTitleResName;
                    int id = extraMenuCategory.menuId;
                    String menuIconRes = extraMenuCategory.menuIconResName;

                    itemList.add(new MainMenuItem(MenuType.BROWSE, title, id, menuIconRes, itemID++));
                    anonymousMenuList.add(new MainMenuItem(MenuType.BROWSE, title, id, menuIconRes, anonymousViewIndex++));
                }
            }
            else
            {
                anonymousMenuList.add(new MainMenuItem(MenuType.BROWSE, context.getString(R.string.main_menu_browse), anonymousViewIndex++));
                itemList.add(new MainMenuItem(MenuType.BROWSE, context.getString(R.string.main_menu_browse), itemID++));
            }
        }

        // MYMOVIES, DOWNLOADS, WATCHLIST, QUEUE and LIVE go only into the signed-in list.
        if(appSettings.getShowTordaViaLocker())
        {
        	itemList.add(new MainMenuItem(MenuType.MYMOVIES, context.getString(R.string.main_menu_mymovies), itemID++));
        }
        
        if(appSettings.getAllowDownloading())
        {
        	itemList.add(new MainMenuItem(MenuType.DOWNLOADS, context.getString(R.string.main_menu_filesdownloaded), itemID++));
        }
        
        if(appSettings.getUseWatchlist())
        {
        	itemList.add(new MainMenuItem(MenuType.WATCHLIST, context.getString(R.string.main_menu_watchlist), itemID++));
        }
        
        if(appSettings.getQueueEnabled())
        {
        	itemList.add(new MainMenuItem(MenuType.QUEUE, context.getString(R.string.main_menu_queue), itemID++));
        }

        if(appSettings.getAdditionalMenuItems() != null)
        {
            for (AdditionalMenuItem item : appSettings.getAdditionalMenuItems())
            {
                // Each additional item is built twice so that each list holds its own object with
                // its own index; only the "android" type gives such an item a type.
                MainMenuItem menuItem = new MainMenuItem(item.getMenuResType(), item.getMenuResName(), item.getMenuResIcon(), item.getMenuResLink(), itemID++);
                itemList.add(menuItem);

                MainMenuItem anonymousMenuItem = new MainMenuItem(item.getMenuResType(), item.getMenuResName(), item.getMenuResIcon(), item.getMenuResLink(), anonymousViewIndex++);
                anonymousMenuList.add(anonymousMenuItem);
            }
        }

        if(appSettings.showOnlineStoreLink())
        {
            itemList.add(new MainMenuItem(MenuType.ONLINESTORE, context.getString(R.string.main_menu_online_store), itemID++));
            anonymousMenuList.add(new MainMenuItem(MenuType.ONLINESTORE, context.getString(R.string.main_menu_online_store), anonymousViewIndex++));
        }
        
        if(appSettings.getLiveEnabled())
        {
        	itemList.add(new MainMenuItem(MenuType.LIVE, context.getString(R.string.main_menu_live), itemID++));
        }

        if(appSettings.getRedemptionEnabled())
        {
        	itemList.add(new MainMenuItem(MenuType.REDEMPTION, context.getString(R.string.main_menu_redemption), itemID++));
        	anonymousMenuList.add(new MainMenuItem(MenuType.REDEMPTION, context.getString(R.string.main_menu_redemption), anonymousViewIndex++));
        }

        // SETTINGS is the last entry in the signed-in list; in the anonymous list it comes second
        // to last, and LOGIN always comes last and appears only there.
        itemList.add(new MainMenuItem(MenuType.SETTINGS, context.getString(R.string.main_menu_settings), itemID++));
        anonymousMenuList.add(new MainMenuItem(MenuType.SETTINGS, context.getString(R.string.main_menu_settings), anonymousViewIndex++));
        anonymousMenuList.add(new MainMenuItem(MenuType.LOGIN, context.getString(R.string.main_menu_login), anonymousViewIndex++));
        
        setMenuItems(itemList.toArray(new MainMenuItem[itemList.size()]));
        setAnonymousMenuItems(anonymousMenuList.toArray(new MainMenuItem[anonymousMenuList.size()]));

        // Persisting at once lets the next process's getInstance restore these menus without
        // calling initialize.
        store();
    }
	
	/**
	 * Returns the first signed-in item of the given type, or null if none matches; it ignores the
	 * current sign-in state, and it throws if menuItems was never set.
	 */
	public MainMenuItem getMainMenuItem(MenuType type)
	{
		MainMenuItem retVal = null;
		
		for (MainMenuItem menuItem : menuItems)
		{
			if (menuItem.type == type)
			{
				retVal = menuItem;
				break;
			}
		}
		return retVal;
	}
	
	/**
	 * Same lookup over the anonymous list, with the same requirement that the array already
	 * exists.
	 */
	public MainMenuItem getAnonymousMainMenuItem(MenuType type)
	{
		MainMenuItem retVal = null;
		
		for (MainMenuItem menuItem : anonymousMenuItems)
		{
			if (menuItem.type == type)
			{
				retVal = menuItem;
				break;
			}
		}
		return retVal;
	}
}
