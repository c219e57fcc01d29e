/*
 * Abstract base for paged product lists. Subclasses supply the settings source, the result request
 * and whether filters are active, while this class holds the paging state, page size, sort order
 * and layout, and drives reloads. updateUI, which refresh, onResume and onActivityResult all
 * reach, reloads the settings, returns to page 1, toggles the clear-filters button and calls
 * loadResults. getNextPage advances the page before calling loadResults. onPause resets the
 * category and guidance-rating filters, and the nested view interface is the contract that
 * subclass views implement.
 */
package app.tordavia.shared.presenters;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.fragments.ProductListFragment;
import app.tordavia.shared.interfaces.IView;
import app.tordavia.shared.settings.ProductFilterSettings;
import app.tordavia.shared.settings.ProductListSettings;

import cd.sdk.interfaces.IApplicationSettings;

import com.cd.sdk.lib.interfaces.IRefreshable;
import com.cd.sdk.lib.models.enums.Enums;

import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.message.DownloadStatusBroadcastReceiver;
import sdk.tordavia.common.utilities.DataConnectionManager;
import sdk.tordavia.webservice.util.Enumerations;

public abstract class ProductListPresenter extends BaseTrackingPresenter<ProductListPresenter.IFacetedBrowseView> implements IRefreshable
{
	public static final String LOG_TAG = ProductListPresenter.class.getSimpleName();
	public abstract void loadResults();
	protected abstract boolean filtersAreApplied();
	protected abstract void initializeSettings();
	protected abstract void updateResults();

	public static final int DEFAULT_PAGE_SIZE = 25;

	/**
	 * Pages are 1-based; subclasses read this field as the page to request.
	 */
	protected int mCurrentPage = 1;
	protected ProductFilterSettings mFilterSettings;
	protected ProductListSettings mListSettings;
	protected DownloadStatusBroadcastReceiver mDownloadStatusReceiver;
	protected Enumerations.SearchProductsSortByEnum mSortByValue;
	protected List<Integer> mCategoryFilterValues;
	protected List<Integer> mGuidanceRatingFilterValues;
	protected int mPageSize;

	private Exception mCallbackException;

	/**
	 * onResume refreshes only while this flag is true and then clears it, so later resumes reload
	 * only if something sets it again.
	 */
	public boolean shouldUpdateUI = true;

	public ProductListPresenter(IFacetedBrowseView view)
	{
		super(view);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		loadSettings();
		_view.setLayout(loadSavedProductViewType());
	}

	@Override
	public void onResume()
	{
		CDLog.getLogger().log(Level.FINE, "onresume()");
		super.onResume();
		if (shouldUpdateUI)
		{
			getFilterSettings().loadSortByOptions(); // refresh stored sort by selection
			shouldUpdateUI = false;
			refresh();
		}
	}

	public void onCreateView()
	{

	}

	public void onActivityCreated(Bundle savedInstanceState)
	{
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == ProductListFragment.REQUEST_CODE)
		{
			refresh();
		}
	}

	@Override
	public void onPause()
	{
		// This needs mFilterSettings to be assigned already, which loadSettings in onCreate does.
		clearFilterList();
	}

	@Override
	public void onDestroy()
	{

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{

	}

	public void getNextPage()
	{
		// The page is advanced before loading, so loadResults asks for the new page.
		mCurrentPage++;
		loadResults();
	}

	public int getCurrentPage()
	{
		return mCurrentPage;
	}

	public int getPageSize()
	{
		return mPageSize;
	}

	/**
	 * Reloads the settings and the first page of results, showing the
	 * clear-filters button when filters are applied.
	 */
	public void updateUI()
	{
		loadSettings();
		// Every full reload starts again from the first page.
		mCurrentPage = 1;

		if (filtersAreApplied())
		{
			_view.showClearFiltersBtn();
		}
		else
		{
			_view.hideClearFiltersBtn();
		}

		loadResults();
	}

	public ProductFilterSettings getFilterSettings()
	{
		// This initializes lazily; if initializeSettings leaves mFilterSettings unset, null is
		// returned.
		if (mFilterSettings == null)
		{
			initializeSettings();
		}
		return mFilterSettings;
	}

	public void clearFilterList()
	{
		mFilterSettings.resetCategoryFilter();
		mFilterSettings.resetGuidanceRatingFilter();
	}

	/**
	 * Falls back to OPTION when nothing is saved. setViewSettingType applies the same fallback.
	 */
	public Enums.ProductViewSettingTypeEnum loadSavedProductViewType()
	{
		Enums.ProductViewSettingTypeEnum result = mListSettings.loadProductViewSettingType();

		if (result == null)
		{
			result = Enums.ProductViewSettingTypeEnum.OPTION;
		}

		return result;
	}

	public void applySettings()
	{
		setPreferredPageSize();
		setSortBy();
		setViewSettingType();
	}

	private void loadSettings()
	{
		// initializeSettings runs on every call, so the settings objects are fetched again on each
		// updateUI.
		initializeSettings();
		applySettings();
	}

	private void setPreferredPageSize()
	{
		IApplicationSettings settings = CDApplication.getCDApplication().getInstance();
		Integer preferredPageSize = settings.getFacetedBrowserPreferredPageSize();
		// A null or zero preference falls back to the default, so null gives 25, 0 gives 25 and 40
		// gives 40.
		mPageSize = (preferredPageSize == null || preferredPageSize == 0) ? DEFAULT_PAGE_SIZE : preferredPageSize;
	}

	private void setSortBy()
	{
		// The stored sort value is mapped to the enum through getEnum.
		mSortByValue = Enumerations.SearchProductsSortByEnum.getEnum(mFilterSettings.loadSortByValue());
	}

	private void setViewSettingType()
	{
		_view.setLayout(loadSavedProductViewType());
	}

	private boolean networkIsUnavailable()
	{
		return !DataConnectionManager.isNetworkAvailable(CDApplication.getCDApplication());
	}

	protected void unregisterDownloadStatusReceiver()
	{
		// Clearing the field after unregistering lets registerDownloadStatusReceiver register a
		// new receiver later.
		if (mDownloadStatusReceiver != null)
		{
			_view.unregisterDownloadStatusReceiver(mDownloadStatusReceiver);
			mDownloadStatusReceiver = null;
		}
	}

	protected void registerDownloadStatusReceiver(DownloadStatusBroadcastReceiver.IListener delegate)
	{
		// Registration happens only when no receiver is held, so repeated calls keep a single
		// receiver.
		if (mDownloadStatusReceiver == null)
		{
			mDownloadStatusReceiver = new DownloadStatusBroadcastReceiver(_view.getContext(), delegate);
			_view.registerDownloadStatusReceiver(mDownloadStatusReceiver, new IntentFilter("intent.tordavia.shared.service.DownloaderService.DOWNLOAD_STATUS_UPDATE"));
		}
	}

	public interface IFacetedBrowseView<AdapterItemType> extends IView
	{
		public void signalException(Exception exception);

		public void showOffline();

		public void showInitialResults(List<AdapterItemType> products, boolean hasAdditionalResults);

		public void showAdditionalResults(List<AdapterItemType> products, boolean hasAdditionalResults);

		public void updateResults();

		public void showNoResults();

		public void setLayout(Enums.ProductViewSettingTypeEnum type);

		public void setLayoutChangeEnabled(boolean value, LayoutChangeListener listener);

		public void setFilterEnabled(boolean value);

		public void showProgressBarAtBottom();

		public void hideProgressBarAtBottom();

		public void showClearFiltersBtn();

		public void hideClearFiltersBtn();

		public void showParentalControlMessage(boolean value);

		public void setNavigationMode(String mode);

		public void setFilterBehavior();

		public void registerDownloadStatusReceiver(DownloadStatusBroadcastReceiver receiver, IntentFilter filter);

		public void unregisterDownloadStatusReceiver(DownloadStatusBroadcastReceiver receiver);

		/*
		 * Get the arguments that were used to call this activity
		 */
		public Bundle getViewArguments();

	}

	/**
	 * Inner class, so it writes the chosen layout into the enclosing presenter's list settings.
	 */
	public class LayoutChangeListener
	{
		public void onLayoutChange(Enums.ProductViewSettingTypeEnum type)
		{
			mListSettings.saveProductViewSettingType(type);
		}
	}

	/**
	 * The exception is only stored for getException to return; nothing in this class reads it.
	 */
	public void setException(Exception e)
	{
		mCallbackException = e;
	}

	public Exception getException()
	{
		return mCallbackException;
	}

	@Override
	public void refresh()
	{
		updateUI();
	}
}
