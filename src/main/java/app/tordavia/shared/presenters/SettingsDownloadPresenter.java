/*
 * Drives the download settings screen. On create it pushes two stored user preferences and one app
 * capability into the view, and the toggles write straight back to UserPreferences. On each resume
 * it asks the product store for the current downloads to decide whether the delete button is
 * shown. Deleting goes through a confirmation unless skipped, then fetches the downloads again,
 * submits a silent delete for each one to DownloaderService, and hides the button. Each async
 * query turns the processing indicator on first and turns it off in its result or error path.
 */
package app.tordavia.shared.presenters;

import android.content.Intent;
import android.os.Bundle;

import app.tordavia.shared.broadcast.models.BaseBroadcastEnums;
import app.tordavia.shared.interfaces.IView;
import app.tordavia.shared.service.DownloaderService;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;

import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.UserPreferences;
import sdk.tordavia.db.message.RetrieveDownloadsRequest;
import sdk.tordavia.db.orm.PersistAccessResponse;
import sdk.tordavia.productstore.ProductStoreClient;
import sdk.tordavia.productstore.ProductStoreException;

public class SettingsDownloadPresenter extends BaseTrackingPresenter<SettingsDownloadPresenter.ISettingsDownloadView> {

    private static String LOG_TAG = SettingsDownloadPresenter.class.getSimpleName();

    /**
     * Holds the count from the latest visibility check. The delete path keeps its own local count
     * instead.
     */
    int numItems = 0;
    private ProductStoreClient _productStoreClient;

    public SettingsDownloadPresenter(ISettingsDownloadView view) {
        super(view);

        _productStoreClient = new ProductStoreClient(_view.getContext());
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        // Preferences come from a UserPreferences instance obtained with the application context,
        // so the values outlive this screen.
        _view.setDownloadOverDataSetting(
                UserPreferences.getInstance(_view.getContext().getApplicationContext()).canDownloadOverData());
        _view.setUseExternalStorageSettings(
                UserPreferences.getInstance(_view.getContext().getApplicationContext()).getCanDownloadToExternalStorage());
        // Whether the external storage option appears at all comes from the app settings,
        // separately from the user's stored choice.
        _view.showUseExternalStorage(
                _view.getApplicationSettings().canUseExternalStorage());
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstance) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The downloads are queried again on every resume, so the button reflects downloads added
        // or removed while the screen was away.
        deleteDownloadButtonVisibility();
    }

    @Override
    public BaseBroadcastEnums.EnumTrackingViewCategory getViewCategoryEnum() {
        return BaseBroadcastEnums.EnumTrackingViewCategory.DOWNLOADSETTINGS;
    }

    @Override
    public BaseBroadcastEnums.EnumTrackingAction getActionEnum() {
        return BaseBroadcastEnums.EnumTrackingAction.NAVIGATE;
    }

    @Override
    public Bundle getTrackingArgs() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestroy() {
    }


    /**
     * Writes the preference immediately. No copy is kept here, and onCreate reads it again next
     * time.
     */
    public void updateDownloadOverDataSetting(boolean value) {
        UserPreferences.getInstance(_view.getContext().getApplicationContext()).setCanDownloadOverData(value);
    }

    public void updateExternalStorageSetting(boolean value) {
        UserPreferences.getInstance(_view.getContext().getApplicationContext()).setCanDownloadToExternalStorage(value);
    }

    /**
     * With false, only the confirmation is shown. With true, the downloads are fetched and
     * deleted.
     */
    public void deleteLocalDownloadFiles(boolean skipConfirmation) {
        if (!skipConfirmation) {
            _view.showDeleteFilesConfirmation();
        } else {
            deleteLocalDownloadFiles();
        }
    }

    private void deleteDownloadButtonVisibility() {
        try {
            _view.showProcessing(true);
            RetrieveDownloadsRequest request = new RetrieveDownloadsRequest(_view.getContext());

            _productStoreClient
                    .RetrieveDownloadsAsync(
                            request,
                            new PresenterProductStoreClientDelegate<DownloadedInfo>(
                                    _view) {

                                @Override
                                protected void handleSuccessfulResponse(
                                        PersistAccessResponse<DownloadedInfo> response) {
                                    // A null response or item list counts as zero. For example, 3
                                    // items give numItems 3 and the button is shown, while 0
                                    // leaves the visibility as it was.
                                    numItems = ((response == null) || (response.itemList == null)) ? 0
                                            : response.itemList.size();

                                    CDLog.getLogger().log(Level.FINE, "Found downloads ready for deletion: " + numItems);

                                    if (numItems > 0) {
                                        _view.setDeleteDownloadVisibility(true);
                                    }
                                    // The indicator is turned off only after the count has been
                                    // evaluated.
                                    _view.showProcessing(false);
                                }

                                @Override
                                protected void handleUnknownError(
                                        ProductStoreException error) {
                                    // On an async failure, the error is logged, the indicator is
                                    // cleared and a generic error is shown.
                                    CDLog.getLogger().log(Level.SEVERE, "Failed to retrieve download items for deletion: ", error);
                                    _view.showProcessing(false);
                                    _view.showUnknownError();
                                }
                            });

        } catch (Exception e) {
            // Exceptions thrown while building the request or starting the call get the same view
            // handling as the async failure, but are logged at FINE.
            CDLog.getLogger().log(Level.FINE, "Failed to retrieve download items for deletion: " + e.toString());
            _view.showProcessing(false);
            _view.showUnknownError();

        }

    }

    private void deleteLocalDownloadFiles() {

        try {
            _view.showProcessing(true);
            RetrieveDownloadsRequest request = new RetrieveDownloadsRequest(_view.getContext());

            _productStoreClient
                    .RetrieveDownloadsAsync(
                            request,
                            new PresenterProductStoreClientDelegate<DownloadedInfo>(
                                    _view) {

                                @Override
                                protected void handleSuccessfulResponse(
                                        PersistAccessResponse<DownloadedInfo> response) {
                                    // This local count shadows the field and is used only for the
                                    // log line.
                                    int numItems = ((response == null) || (response.itemList == null)) ? 0
                                            : response.itemList.size();

                                    CDLog.getLogger().log(Level.FINE, "Found downloads ready for deletion: " + numItems);
                                    // deleteDownloadedInfo turns the indicator off itself. The
                                    // button is hidden after submission whatever the per-item
                                    // outcome was.
                                    deleteDownloadedInfo(response.itemList);
                                    _view.setDeleteDownloadVisibility(false);

                                }

                                @Override
                                protected void handleUnknownError(
                                        ProductStoreException error) {
                                    CDLog.getLogger().log(Level.FINE, "Failed to retrieve download items for deletion: " + error.toString());
                                    _view.showProcessing(false);
                                    _view.showUnknownError();
                                }
                            });

        } catch (Exception e) {
            CDLog.getLogger().log(Level.FINE, "Failed to retrieve download items for deletion: " + e.toString());
            _view.showProcessing(false);
            _view.showUnknownError();

        }
    }


    private void deleteDownloadedInfo(List<DownloadedInfo> downInfos) {
        try {
            CDLog.getLogger().log(Level.INFO, "Attempting to delete local downloaded files...");

            // Each download is submitted separately. A false return for one item is logged as a
            // warning and the loop moves on, so one failure does not stop the rest.
            for (DownloadedInfo di : downInfos) {
                // DELETE_SILENT is requested with the remaining arguments passed as null or false.
                // A true return is logged as the delete having been submitted.
                if (!DownloaderService.sendDownloadActionRequest(_view.getContext(), Enums.DownloadAction.DELETE_SILENT,
                        di, null, false, null, false)) {
                    CDLog.getLogger().log(Level.WARNING, "Failed to delete download for..." + di.LocalVideoFilePath);
                } else {
                    CDLog.getLogger().log(Level.FINE, "Successfully submitted delete for download..." + di.LocalVideoFilePath);
                }
            }

            _view.showProcessing(false);

        } catch (Exception e) {
            // An exception during the loop logs at SEVERE, clears the indicator and shows a
            // generic error. Items already submitted before it stay submitted.
            CDLog.getLogger().log(Level.SEVERE, "Failed to delete files: ", e);
            _view.showProcessing(false);
            _view.showUnknownError();
        }
    }

    /**
     * The view contract adds the settings setters, the external storage toggle visibility, the
     * delete confirmation and the delete button visibility to IView.
     */
    public interface ISettingsDownloadView extends IView {
        void setDownloadOverDataSetting(boolean value);

        void setUseExternalStorageSettings(boolean value);

        void showUseExternalStorage(boolean value);

        void showDeleteFilesConfirmation();

        void setDeleteDownloadVisibility(boolean value);

    }
}
