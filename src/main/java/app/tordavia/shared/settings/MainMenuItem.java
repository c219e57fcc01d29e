/*
 * Models one side-menu entry: its display title, drawable icon, type, optional context id,
 * position and extra link data. Titles can be given as text or as string resource names that
 * getTitle resolves. Most constructors end in setData, which sets the type and the authentication
 * flag and picks an icon. Because setData reads mMenuResIcon, that field must be set before
 * setData runs. getTag then gives each item an identifier: a fixed one for four types, otherwise
 * one built from the title.
 */
package app.tordavia.shared.settings;

import android.content.res.Resources;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;

import java.util.logging.Level;

import sdk.tordavia.common.CDLog;

public class MainMenuItem {
	
	private static final String LOG_TAG = MainMenuItem.class.getSimpleName();
	
	/**
	 * Both statics read the application once, when the class is first initialized, and every
	 * instance shares them for resource lookups.
	 */
	private static final CDApplication mApplication = CDApplication.getCDApplication();
	private static final String mPackageName = CDApplication.getCDApplication().getPackageName();
	
	// Drawable resource id of the menu icon
	public int icon;
	public String title;
	public MenuType type;
	public Integer contextId;
	public int menuIndex;
	public String extraInfo;
	public Object data;

	private boolean requiresAuthentication;

	private String mMenuResIcon;
	public boolean mItemSelectionEnabled;
	
	public MainMenuItem(){
	
	}
	/**
	 * This constructor and the one after it skip setData, so the icon stays 0 and
	 * requiresAuthentication stays false whatever the type.
	 */
	public MainMenuItem(MenuType type, String title, boolean enabled){
		this.type = type;
		this.mItemSelectionEnabled = enabled;
		this.title = title;
	}

	public MainMenuItem(MenuType type, String title, boolean enabled, int contextId){
		this(type, title, enabled);
		this.contextId = contextId;
	}
	
	/**
	 * mMenuResIcon is still null here, so setData always applies the per-type default icon.
	 */
	public MainMenuItem(MenuType type, String title, int menuIndex)
	{
		this.title = title;
		this.menuIndex = menuIndex;
		setData(type);
	}
	
	/**
	 * contextId is assigned after delegation because the delegated constructor never touches it.
	 */
	public MainMenuItem(MenuType type, String title, Integer contextId, int menuIndex)
	{
		this(type, title, menuIndex);
		this.contextId = contextId;
	}
	
	/**
	 * resTitle is a string resource name, not display text. The icon name is stored before setData
	 * so setData resolves it instead of applying the default icon; requiresAuthentication still
	 * follows the type.
	 */
	public MainMenuItem(MenuType type, String resTitle, Integer contextId, String resIcon, int menuIndex)
	{
		this.title = getTitle(resTitle);
		this.mMenuResIcon = resIcon;
		this.menuIndex = menuIndex;
		setData(type);
		this.contextId = contextId;
	}

	/**
	 * Only the type string "android" sets a type, as EXTERNALAPPLINK with the link in extraInfo;
	 * any other value or null leaves type null, icon 0 and extraInfo unset.
	 */
	public MainMenuItem(String type, String resTitle, String resIcon, String link, int menuIndex)
	{
		this.title = getTitle(resTitle);
		this.menuIndex = menuIndex;
		this.mMenuResIcon = resIcon;
		if (type != null) {
			if (type.equals("android"))
			{
				this.extraInfo = link;
				setData(MenuType.EXTERNALAPPLINK);
			}
		}
	}

	/**
	 * Falls back to the defaultmenuitemtitle string on both null input and an unknown resource
	 * name, so the result always comes from a string resource.
	 */
	private String getTitle(String resTitle) {
		
		String title = "";

		Resources res = mApplication.getResources();		
		CDLog.getLogger().log(Level.FINE, "Loading image : " + resTitle);

		if (resTitle == null)
		{
			title = res.getString(R.string.defaultmenuitemtitle);
		} 
		else
		{			
			try {
				
				// getIdentifier returns 0 when no string has this name; getString(0) then throws
				// NotFoundException, and the catch below handles that.
				int stringID = res.getIdentifier(resTitle, "string", mPackageName);
				title = res.getString(stringID);
				
			} catch (Resources.NotFoundException e) {
				CDLog.getLogger().log(Level.WARNING, "Error loading resource title" , e);
				
				title = res.getString(R.string.defaultmenuitemtitle);
			}
		}
		return title;
	}
	
	/**
	 * With a resource icon name, the icon changes only if the drawable exists (non-zero id); no
	 * per-type fallback icon is applied. requiresAuthentication is set by type on both paths.
	 */
	private void setData(MenuType type)
	{
		this.type = type;
		// Five types are flagged as needing a signed-in user: MYMOVIES, DOWNLOADQ, DOWNLOADS,
		// WATCHLIST and QUEUE.
		this.requiresAuthentication = type == MenuType.MYMOVIES || type == MenuType.DOWNLOADQ || type == MenuType.DOWNLOADS || type == MenuType.WATCHLIST || type == MenuType.QUEUE;
		if (mMenuResIcon != null)
		{
			int resId = mApplication.getResources().getIdentifier(mMenuResIcon, "drawable", mPackageName);
			if (resId != 0)
			{
				this.icon = resId;
			}
		} else {
			CDLog.getLogger().log(Level.FINE, "Assigning default icon to menu item" + this.title);
			// WISHLIST, DASH, LAUNCHFRAGMENT, UVCOLLECTION and the default case leave the icon
			// unchanged, which is 0 for a new item; QUEUE reuses the watchlist icon.
			switch(type)
			{
				case EXTERNALAPPLINK:
				case EXTERNALHTMLLINK:
					this.icon = R.drawable.defaultextlinkicon;
					break;
				case MYMOVIES:
					this.icon = R.drawable.mymoviesicon;
					break;

				case REDEMPTION:
					this.icon = R.drawable.uvlogosmall;
					break;
				case BROWSE:
				case ONLINESTORE:
					this.icon = R.drawable.browseicon;
					break;

				case DOWNLOADQ:
					this.icon = R.drawable.downloadqueueicon;
					break;

				case LOGIN :
					this.icon = R.drawable.usericon;
					break;
				
				case PLAYERPAGE:
					this.icon = R.drawable.featuredicon;
					break;
				
				case DOWNLOADS:
					this.icon = R.drawable.downloadmenuicon;
					break;
				
				case LIVE:
					this.icon = R.drawable.live_side_menu_icon;
					break;
				
				case SETTINGS:
					this.icon = R.drawable.settingsicon;
					break;
				
				case WATCHLIST:
					this.icon = R.drawable.watchlisticon;
					break;
				
				case QUEUE:
					this.icon = R.drawable.watchlisticon;
					break;
				
				case WISHLIST:
					break;
				
				case DASH:
					break;
				
				case LAUNCHFRAGMENT:
					break;
				
				default:
					break;
			}
		}	
	}

	public boolean isRequiresAuthentication() {
		return requiresAuthentication;
	}
	
	/**
	 * Replaces whatever icon setData picked or left at 0.
	 */
	public void setIcon(int resId) {
		this.icon = resId;
	}
	
	/**
	 * Returns a tag identifying this menu item
	 * @return the tag for the menu type, or the title (plus context id) for other types
	 */
	public String getTag() {
		
		String tag;
		
		// The switch needs a non-null type.
		switch(this.type)
		{
			case PLAYERPAGE:
				tag = "PlayerPage";
				break;
			
			case BROWSE:
				tag = "Browse";
				break;
			
			case MYMOVIES:
				tag = "MyMovies";
				break;
			
			case DOWNLOADS:
				tag = "Downloads";
				break;

			default:
				// For example, the title "Movies" with contextId 12 gives "Movies12", so browse
				// entries that share a title stay distinct; a null title gives a null tag, and a
				// null contextId gives the title alone.
				tag = title;
				if(tag != null && this.contextId != null)
					tag += this.contextId;
				break;
		}
		
		return tag;
		
	}
	
	public enum MenuType {
		PLAYERPAGE,
		BROWSE,
		MYMOVIES,
		UVCOLLECTION,
		DOWNLOADS,
		DOWNLOADQ,
		SETTINGS,
		LOGIN,
		ONLINESTORE,
		WATCHLIST,
		QUEUE,
		EXTERNALHTMLLINK,
		EXTERNALAPPLINK,
		DASH,
		LAUNCHFRAGMENT,
		WISHLIST,
		LIVE,
		REDEMPTION
	}

}
