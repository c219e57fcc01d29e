/*
 * Shows the action controls of a product details screen (play, download, pause/resume, delete,
 * thumbs up/down and the availability date) and acts as the passive view of
 * ProductDetailsActionsPresenter. The host passes the download info, merged product and the season
 * and full-external flags through setters before the view is built, and onActivityCreated builds
 * the presenter from them. Button clicks go to presenter calls, most paired with a tracking event,
 * and the presenter calls back through the view interface to change visibility and progress and to
 * open dialogs. Those dialogs' buttons call the presenter again to retry, continue or abandon the
 * step. Between onResume and onPause the presenter is registered as a download listener on the
 * host activity.
 */
package app.tordavia.shared.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.broadcast.models.BaseBroadcastEnums;
import app.tordavia.shared.broadcast.tracking.TrackingUtil;
import app.tordavia.shared.interfaces.IProductDetailsHost;
import app.tordavia.shared.player.Constants;
import app.tordavia.shared.presenters.PostPinValidationDelegate;
import app.tordavia.shared.presenters.ProductDetailsActionsPresenter;
import app.tordavia.shared.presenters.ProductDetailsBasePresenter;
import app.tordavia.shared.util.Utils;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;

import java.util.Date;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.UserPreferences;
import sdk.tordavia.common.utilities.DownloadHelper;
import sdk.tordavia.webservice.models.Entitlement;
import sdk.tordavia.webservice.models.MergedProduct;

/**
 * Holds no product logic of its own: each decision comes from the presenter, and this class only
 * maps it onto views, dialogs and tracking calls.
 */
public class ProductDetailsActionsFragment extends BaseFragment implements
        ProductDetailsActionsPresenter.IProductDetailsActionsView {
    /**
     * Also the prefix of INTENT_ARG_PLAY, so the extra's key depends on the simple class name.
     */
    public static String LOG_TAG = ProductDetailsActionsFragment.class.getSimpleName();
    /** Extra of the details' intent: press Play once, when the details offer it (CDApplication.playFromProductDetails). */
    public static final String INTENT_ARG_PLAY = LOG_TAG + "_Play";

    /**
     * Supplied by setDownloadInfo before onActivityCreated and later replaced by
     * updateDownloadInfo; the pause/resume click reads its DownloadStatus to choose the tracking
     * category.
     */
    private DownloadedInfo mDownloadInfo;
    /**
     * Set only in onAttach, and only when the activity implements IProductDetailsHost; while it is
     * null, onResume and onPause skip registering the presenter for download events.
     */
    private IProductDetailsHost mProductDetailsHost;
    /**
     * Created in onActivityCreated, so every method that uses it, including the lifecycle
     * callbacks and dialog listeners, expects to run after that point.
     */
    private ProductDetailsActionsPresenter mPresenter;
    /**
     * Must be set before onActivityCreated: the presenter is built from it, and the click handlers
     * and delete confirmation read the product name from it.
     */
    private MergedProduct mMergedProduct;

    private FrameLayout _productStatusFrameLayout;
    private ImageButton _watchNowBtn;
    private ImageButton _downloadBtn;
    private ImageButton _pauseResumeBtn;
    private ImageButton _deleteFileBtn;

    /**
     * Rotated by an endless animation while a download is running; see showDownloadPauseResume.
     */
    public ImageView _pauseResumeSpinner;
    private RelativeLayout _productStatusContainer;
    private TextView _downloadStatusText;
    private TextView _downloadProgressText;
    /**
     * Kept so that showProcessing(boolean) can forward the processing state to the PIN dialog
     * while it is on screen.
     */
    private DialogFragment pinDialog;

    private Entitlement mEntitlement;
    /**
     * Copied to the presenter in onActivityCreated, so a change after that point never reaches it.
     */
    private boolean mFullExternal;
    /**
     * Read only in onCreateView to choose the status layout, so setSeason has effect only when it
     * is called before the view is created.
     */
    private boolean mSeason;
    private LinearLayout mThumbsView;
    private ImageButton mThumbsDownBtn;
    private ImageButton mThumbsUpBtn;

    private TextView mAvailabilityDate;
    private TextView mAvailabilityHeader;
    private LinearLayout mAvailabilityHolder;

    /**
     * Separate from mProductDetailsHost: it is set by setIProductDetailsActions and used only by
     * onParentRefreshNeeded.
     */
    private IProductDetailsHost mIProductDetailsActions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        CDLog.getLogger().log(Level.FINE, "onCreateView");

        // With no parent container nothing is inflated and no view is returned, so none of the
        // view fields below get assigned.
        if (container == null) {
            return null;
        }
        rootView = inflater.inflate(R.layout.product_action_controller, container, false);
        _productStatusFrameLayout = (FrameLayout) rootView.findViewById(R.id.productStatusFrameLayout);

        // Exactly one status layout is added: phones, and tablets showing a season, get
        // product_status_container, and any other tablet gets product_status_container_tablet. For
        // example, a tablet with mSeason false takes the second branch.
        if ((Utils.isTablet(getContext()) && mSeason) || !Utils.isTablet(getContext())) {
            //Inflate product container
            RelativeLayout containerView = (RelativeLayout) inflater.inflate(R.layout.product_status_container, container, false);
            _productStatusFrameLayout.addView(containerView);
        } else if (Utils.isTablet(getContext())) {
            //Inflate product container
            RelativeLayout containerView = (RelativeLayout) inflater.inflate(R.layout.product_status_container_tablet, container, false);
            _productStatusFrameLayout.addView(containerView);
        }

        // These lookups run after the status container is added, because some of the ids may live
        // in that inflated container rather than in product_action_controller itself.
        _downloadStatusText = (TextView) rootView.findViewById(R.id.downloadStatusText);
        _downloadProgressText = (TextView) rootView.findViewById(R.id.downloadProgressPercent);
        _watchNowBtn = (ImageButton) rootView.findViewById(R.id.watchNowBtn);
        _downloadBtn = (ImageButton) rootView.findViewById(R.id.downloadBtn);
        _pauseResumeBtn = (ImageButton) rootView.findViewById(R.id.pauseResume);
        _deleteFileBtn = (ImageButton) rootView.findViewById(R.id.deleteFileBtn);
        _pauseResumeSpinner = (ImageView) rootView.findViewById(R.id.pauseResumeSpinner);
        mThumbsView = (LinearLayout) rootView.findViewById(R.id.thumbsView);
        mThumbsDownBtn = (ImageButton) rootView.findViewById(R.id.thumbsDownBtn);
        mThumbsUpBtn = (ImageButton) rootView.findViewById(R.id.thumbsUpBtn);

        mAvailabilityDate = (TextView)rootView.findViewById(R.id.availability_text);
        mAvailabilityHeader = (TextView)rootView.findViewById(R.id.availability_header);
        mAvailabilityHolder = (LinearLayout)rootView.findViewById(R.id.avail_holder);

        return rootView;
    }

    /**
     * Must be called before onCreateView, which is the only reader of this flag.
     */
    public void setSeason(boolean isSeason) {
        mSeason = isSeason;
    }

    @Override
    public void doPinValidation(PostPinValidationDelegate delegate) {
        // The presenter's guidance rating is passed so the dialog can show which rating needs the
        // PIN, and the delegate receives the outcome of the check.
        pinDialog = PinVerificationDialogFragment.newInstance(mPresenter.getGuidanceRating(), this, delegate);

        // Making this fragment the target with the PIN request code lets a result sent to the
        // target come back through onActivityResult, which hands it to the presenter.
        pinDialog.setTargetFragment(this, Constants.PIN_DIALOGFRAGMENT_REQUESTCODE);
        pinDialog.show(getFragmentManager(), "dialog");
    }

    @Override
    public void showProcessing(boolean show) {
        // The PIN dialog shows its own processing state only while it is visible or still set to
        // show as a dialog; the base fragment's indicator is updated in every case.
        if (pinDialog != null && (pinDialog.isVisible() || pinDialog.getShowsDialog())) {
            ((PinVerificationDialogFragment) pinDialog).showProcessing(show);
        }
        super.showProcessing(show);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CDLog.getLogger().log(Level.FINE, "onActivityCreated");
        // Built here rather than in onCreateView so that the setters called by the host have
        // already supplied the download info, product and full-external flag.
        mPresenter = new ProductDetailsActionsPresenter(mDownloadInfo, mMergedProduct, this);
        mPresenter.setFullExternal(mFullExternal);
        // The saved state goes to the presenter, which restores whatever it keeps across
        // recreation.
        mPresenter.onCreate(savedInstanceState);

        _watchNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false asks for full playback rather than a preview; the preview path goes
                // through handlePreviewPlaybackButton.
                mPresenter.initializePreviewOrPlayback(false);
                TrackingUtil.trackProductDetailsAction(getContext(), BaseBroadcastEnums.EnumTrackingViewCategory.PLAYVIDEO, mMergedProduct.getProductMetadata().Name, null, null);
            }
        });

        _downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.initializeDownload();
                TrackingUtil.trackProductDetailsAction(getContext(), BaseBroadcastEnums.EnumTrackingViewCategory.DOWNLOAD,mMergedProduct.getProductMetadata().Name, "Product Details", null);
            }
        });

        _pauseResumeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.initializePauseResume();
                // The category is chosen after the presenter call, from whatever status
                // mDownloadInfo holds then: paused is tracked as a resume, any other status as a
                // pause.
                TrackingUtil.trackProductDetailsAction(getContext(),
                        mDownloadInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadPaused ?
                                BaseBroadcastEnums.EnumTrackingViewCategory.RESUMEDOWNLOAD :
                                BaseBroadcastEnums.EnumTrackingViewCategory.PAUSEDOWNLOAD,
                        mMergedProduct.getProductMetadata().Name, "Product Details", null);

            }
        });

        _deleteFileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true starts the delete flow; the positive button of showDeleteFileConfirmation
                // calls the same method again with false.
                mPresenter.initializeDeleteDownload(true);
                TrackingUtil.trackProductDetailsAction(getContext(), BaseBroadcastEnums.EnumTrackingViewCategory.DELETEDOWNLOAD, mMergedProduct.getProductMetadata().Name, "Product Details", null);
            }
        });

        mThumbsDownBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Thumbs clicks are not tracked here; the presenter answers through updateLiked
                // and updateDisliked.
                mPresenter.productDisliked();
            }
        });

        mThumbsUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.productLiked();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A non-host activity is only logged. This fragment still works, but it gets no download
        // events, and updateMetadataPolicies casts getActivity() directly, so it throws a
        // ClassCastException on such an activity.
        if (activity instanceof IProductDetailsHost) {
            mProductDetailsHost = (IProductDetailsHost) activity;
        } else {
            CDLog.getLogger().log(Level.FINE, "Product details fragment is being attached to a non host activity");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mProductDetailsHost != null) {
            // Unregistering here, and registering again in onResume, keeps download callbacks from
            // reaching the presenter while the fragment is paused.
            mProductDetailsHost.unregisterDownloadListener(mPresenter);
        }
        mPresenter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mProductDetailsHost != null) {
            mProductDetailsHost.registerDownloadListener(mPresenter);
        }
        mPresenter.onResume();
        // The extra is removed before the click so that the automatic play happens on one resume
        // only and is not repeated when the user returns to the screen.
        if (getActivity().getIntent().getBooleanExtra(INTENT_ARG_PLAY, false)) {
            getActivity().getIntent().removeExtra(INTENT_ARG_PLAY);
            // isShown is true only when the button and all its ancestors are visible and attached,
            // so no play is started when the presenter has hidden the button.
            if (_watchNowBtn.isShown()) {
                _watchNowBtn.performClick();
            }
        }
    }

    /**
     * Actions container visibility
     *
     * @param visibility
     */
    @Override
    public void showActionsContainer(int visibility) {
        setViewVisibility(R.id.productDetailsButtons, visibility);
    }

    /**
     * show play/watch now buttons
     *
     * @param visibility
     */
    @Override
    public void showPlayButton(int visibility, boolean isStream) {
        // When the presenter reports the download missing, the last call leaves the watch-now
        // button GONE whatever visibility was requested; otherwise the requested visibility is
        // applied. The isStream argument is not read.
        if (mPresenter.isDownloadMissing()) {
            setViewVisibility(R.id.watchNowBtn, View.VISIBLE);
            setViewVisibility(R.id.watchNowBtn, View.GONE);
        } else {
            setViewVisibility(R.id.watchNowBtn, visibility);
            setViewVisibility(R.id.watchNowBtn, visibility);
        }
    }

    /**
     * Show download button
     *
     * @param visibility
     */
    @Override
    public void showDownloadButton(int visibility) {
        setViewVisibility(R.id.downloadBtn, visibility);
    }

    /**
     * Set whether the download button is enabled
     *
     * @param clickable - is the button clickable
     */
    @Override
    public void setDownloadBtnClickableStatus(boolean clickable) {
        setViewClickable(R.id.downloadBtn, clickable);
    }

    /**
     * Set whether the watch now button is enabled
     *
     * @param clickable - is the button clickable
     */
    @Override
    public void setWatchNowBtnClickableStatus(boolean clickable) {
        setViewClickable(R.id.watchNowBtn, clickable);
    }

    /**
     * Show download file delete action (button or menu action
     *
     * @param visibility
     */
    @Override
    public void showDownloadDeleteFileAction(int visibility) {
        setViewVisibility(R.id.deleteFileBtn, visibility);
    }

    /**
     * Show download details container
     *
     * @param visibility
     */
    @Override
    public void showDownloadDetails(int visibility) {
        setViewVisibility(R.id.downloadProgressDetails, visibility);
    }

    /**
     * Show the download progress details (for downloading/paused)
     * @param visibility
     * @param progress
     */
    @Override
    public void showDownloadProgress(int visibility, double progress) {
        // Visibility is changed only when it differs from the current one, and the text is updated
        // only while visible, so hiding keeps the last percentage.
        if(_downloadProgressText.getVisibility() != visibility) {
            _downloadProgressText.setVisibility(visibility);
        }

        if(visibility == View.VISIBLE) {
            // The raw progress value is formatted by DownloadHelper, so its range and rounding are
            // decided there.
            _downloadProgressText.setText(DownloadHelper.formatDownloadProgressForDisplay(progress));
        }
    }

    /**
     * Handle activity results
     *
     * @param requestCode the request code
     * @param resultCode  the result code
     * @param data        the result data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The PIN dialog's result arrives here through the target-fragment request code set in
        // doPinValidation.
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Update the policies with by forwarding them to the metadata section
     *
     * @param downloadInfo the download information data
     */
    @Override
    public void updateMetadataPolicies(DownloadedInfo downloadInfo) {
        ((IProductDetailsHost) getActivity()).getProductDetailsMetaData().updatePoliciesUI(downloadInfo);
    }

    /**
     * Display confirmation dialog to user
     * confirming they wish to delete the file before actually deleting the file
     */
    @Override
    public void showDeleteFileConfirmation() {
        // Passing false tells the presenter to go on with the delete rather than start the delete
        // flow over, which would bring this confirmation back.
        DialogInterface.OnClickListener pButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // if this button is clicked, delete the download
                mPresenter.initializeDeleteDownload(false);
            }
        };
        DialogInterface.OnClickListener cButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // if this button is clicked, just close
                // the dialog box and do nothing
                dialog.cancel();
            }
        };

        // The product name fills the format string.
        String message = String.format(getContext().getString(R.string.cancel_download_message),
                mMergedProduct.metadataResponse.Product.Name);

        ((CDApplication) getContext().getApplicationContext()).showConfirmationDialog(getContext(), getContext().getString(R.string.cancel_download_title),
                message,
                getContext().getString(R.string.cancel_yes), pButtonListener, true,
                getContext().getString(R.string.cancel), cButtonListener);
    }

    /**
     * Show the download status information (for downloading/paused)
     *
     * @param visibility - the visibility of the download status
     * @param txtMsg     - the text to show in the element
     */
    @Override
    public void showDownloadStatus(int visibility, String txtMsg) {
        // Both the visibility and the text are applied every time, so a hidden status still keeps
        // the last message given.
        _downloadStatusText.setVisibility(visibility);
        _downloadStatusText.setText(txtMsg);
    }

    /**
     * Show set the download stop/pause behavior
     *
     * @param visibility
     * @param isDownloading (is it currently downloading)
     */
    @Override
    public void showDownloadPauseResume(int visibility, boolean isDownloading) {
        // The button and the spinner share one visibility. The spinner is found through
        // setViewVisibility by id, while the button uses its field directly.
        _pauseResumeBtn.setVisibility(visibility);
        setViewVisibility(R.id.pauseResumeSpinner, visibility);
        // Example: visible and downloading gives a spinner rotating without end, a pause icon on
        // the button and the downloading spinner image.
        if (visibility == View.VISIBLE && isDownloading) {
            Animation rotation = AnimationUtils.loadAnimation(getContext(), R.anim.button_rotate);
            rotation.setRepeatCount(Animation.INFINITE);
            rotation.setRepeatMode(Animation.RESTART);
            _pauseResumeSpinner.startAnimation(rotation);
        }

        // Any call that is not for an active download stops the rotation, even when the view is
        // being hidden.
        if (!isDownloading) {
            _pauseResumeSpinner.clearAnimation();
        }

        // Only the downloading case changes the button's image; in the paused case the spinner
        // turns back into the plain action-button image and the button keeps whatever image it had
        // before.
        if (visibility == View.VISIBLE) {
            if (isDownloading) {
                _pauseResumeBtn.setImageResource(R.drawable.pausedownload);
                _pauseResumeSpinner.setImageResource(R.drawable.downloadingspinner);
            } else {
                _pauseResumeSpinner.setImageResource(R.drawable.downloadactionbuttonnormal);
                _pauseResumeSpinner.clearAnimation();
            }
        }
    }

    /**
     * Display a dialog (or notification to user warning no internet connection found
     *
     * @param isResume - is this the result of a Pause/Resume action
     */
    @Override
    public void showNoInternetConnectionMessage(final boolean isResume) {
        // Create dialog buttons
        DialogInterface.OnClickListener pButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // if this button is clicked, download, otherwise, cancel dialog
                if (isResume) {
                    mPresenter.initializePauseResume();
                } else {
                    mPresenter.initializeDownload();
                }
            }
        };
        DialogInterface.OnClickListener cButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // if this button is clicked, just close
                // the dialog box and do nothing
                dialog.cancel();
            }
        };
        ((CDApplication) getContext().getApplicationContext()).showConfirmationDialog(getContext(),
                getContext().getString(R.string.dialog_no_internet_confirmation_title),
                getContext().getString(R.string.dialog_no_internet_download_confirmation_message),
                getContext().getString(R.string.retry), pButtonListener, true,
                getContext().getString(R.string.cancel), cButtonListener);
    }

    /**
     * Show Processing
     *
     * @param step - the processing step
     * @param show - boolean (true - activate processing, false - deactivate processing)
     */
    @Override
    public void showProcessing(ProductDetailsBasePresenter.ProcessingStep step, boolean show) {
        if (show) {
            // Each known step maps to its own message string; ValidatingRating and any other step
            // show the same dialog with an empty message.
            switch (step) {
                case AcquiringLicense:
                    showProgressDialog(getActivity(), null, getString(R.string.streaming_progress_acquire_license), false, null, true);
                    return;
                case DownloadingCaptions:
                    showProgressDialog(getActivity(), null, getString(R.string.downloading_progress_downloading_captions), false, null, true);
                    return;
                case JoiningUVDomain:
                    showProgressDialog(getActivity(), null, getString(R.string.linking_to_uv), false, null, true);
                    return;
                case ValidatingRating:
                    showProgressDialog(getActivity(), null, "", false, null, true);
                    // falls through
                default:
                    showProgressDialog(getActivity(), null, "", false, null, true);
                    return;
            }
        } else {
            // Hiding does not depend on the step: any call with show false dismisses the current
            // progress dialog.
            dismissDialog();
        }
    }

    /**
     * Show invalid content error
     *
     * @param error - the error
     */
    @Override
    public void showInvalidContentError(ProductDetailsBasePresenter.InvalidContentError error) {
        switch (error) {
            // The two license failures get a retry dialog; each other error gets a plain error
            // dialog with its own title and message.
            case FailedToAcquireDownloadLicense: {
                // for DRM errors during downloads, allow user to try again
                DialogInterface.OnClickListener retryDownloadListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A retry goes through the whole download flow again rather than just
                        // asking for the license once more.
                        mPresenter.initializeDownload();
                    }
                };
                DialogInterface.OnClickListener cButtonListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                };

                Context context = getContext();
                // Only this branch checks that the fragment still has a context before it builds
                // the dialog.
                if (context != null) {
                    ((CDApplication) context.getApplicationContext()).showConfirmationDialog(
                            getContext(), getContext().getString(R.string.dialog_error_license_header),
                            getContext().getString(R.string.dialog_error_license_msg),
                            getContext().getString(R.string.retry), retryDownloadListener, true,
                            getContext().getString(R.string.cancel), cButtonListener);
                }
                break;
            }
            case FailedToAcquireStreamingLicense: {
                // for DRM errors during streaming, allow user to try again
                DialogInterface.OnClickListener retryStreamListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getIsPreview keeps the retry in the same mode, preview or full playback,
                        // that failed to get its license.
                        mPresenter.initializePreviewOrPlayback(mPresenter.getIsPreview());
                    }
                };
                DialogInterface.OnClickListener cButtonListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                };
                ((CDApplication) getContext().getApplicationContext()).showConfirmationDialog(
                        getContext(), getContext().getString(R.string.dialog_error_license_header),
                        getContext().getString(R.string.dialog_error_license_msg),
                        getContext().getString(R.string.retry), retryStreamListener, true,
                        getContext().getString(R.string.cancel), cButtonListener);
                break;
            }
            case ContentNotAvailable:
                showErrorDialog(getContext(), getString(R.string.dialog_error_header_noContent),
                        getString(R.string.dialog_error_msg_noContent));
                break;
            case ContentAccessLimitExceeded:
                showErrorDialog(getContext(), getString(R.string.dialog_error_rental_download_limit_error_header),
                        getString(R.string.dialog_error_rental_download_limit_error_msg));
                break;
            case SegmentationExcluded:
                showErrorDialog(getContext(), getString(R.string.dialog_error_segmentation_excluded_title),
                        getString(R.string.dialog_error_segmentation_excluded));
                break;
            case StreamLimitExceeded:
                showErrorDialog(getContext(), getString(R.string.dialog_error_stream_limit_error_header),
                        getString(R.string.dialog_error_stream_limit_error_msg));
                break;
            // Any error not listed above, including new enum values, falls back to the generic
            // unexpected-error dialog.
            default:
                showErrorDialog(getContext(), getString(R.string.dialog_error_unexpected_header),
                        getString(R.string.dialog_error_unexpected));
                break;
        }
    }

    /**
     * Show error when validation rating fails
     *
     * @param titleId   - resource id for dialog title
     * @param messageId - resource id for message
     */
    @Override
    public void showValidateRatingError(int titleId, int messageId) {
        // Uses getActivity() as the context, where the other error dialogs use getContext().
        showErrorDialog(getActivity(), getString(titleId), getString(messageId));
    }

    /**
     * Show message to user informing them the data they have requested to download is cellular data
     *
     * @param isResume - is this from a pause/resume action
     */
    @Override
    public void showNoWifiConnectionForDownloadMessage(final boolean isResume) {
        // Create dialog buttons
        DialogInterface.OnClickListener pButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // if this button is clicked, download, otherwise, cancel dialog
                UserPreferences.getInstance(getActivity().getApplicationContext()).setCanDownloadOverData(true);

                // isResume chooses which action to retry, as in showNoInternetConnectionMessage.
                if (isResume) {
                    mPresenter.initializePauseResume();
                } else {
                    mPresenter.initializeDownload();
                }
            }
        };
        DialogInterface.OnClickListener cButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // if this button is clicked, just close
                // the dialog box and do nothing
                dialog.cancel();
            }
        };
        ((CDApplication) getContext().getApplicationContext()).showConfirmationDialog(getContext(),
                getContext().getString(R.string.dialog_no_wifi_confirmation_title),
                getContext().getString(R.string.dialog_no_wifi_download_confirmation_message),
                getContext().getString(R.string.enable), pButtonListener, true,
                getContext().getString(R.string.cancel), cButtonListener);
    }

    /**
     * Show no internet connection showing message to user for streaming
     */
    @Override
    public void showNoInternetConnectionMessageForStreaming() {
        // Create Continue Dialog buttons
        DialogInterface.OnClickListener pButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The retry always asks for full playback, even when the failed attempt was a
                // preview.
                mPresenter.initializePreviewOrPlayback(false);
            }
        };
        DialogInterface.OnClickListener cButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // if this button is clicked, just close
                // the dialog box and go back to the Details
                dialog.dismiss();
            }
        };
        ((CDApplication) getContext().getApplicationContext()).showConfirmationDialog(getContext(),
                getContext().getString(R.string.dialog_no_internet_confirmation_title),
                getContext().getString(R.string.dialog_no_internet_stream_confirmation_message),
                getContext().getString(R.string.retry), pButtonListener, true,
                getContext().getString(R.string.cancel), cButtonListener);
    }

    /**
     * Show no Wifi connection when streaming <br/>
     * <b>Note:</b> will ask user if they wish to continue on cellular
     *
     * @param isPreview - is this for a preview stream
     */
    @Override
    public void showNoWifiConnectionForStreamingMessage(final boolean isPreview) {
        // Create Continue Dialog buttons
        DialogInterface.OnClickListener pButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // if this button is clicked, allow streaming over data and stream
                UserPreferences.getInstance(getActivity().getApplicationContext()).setCanStreamOverData(true);
                // isPreview is captured so the stream starts in the mode that was first asked for.
                mPresenter.initializePreviewOrPlayback(isPreview);
            }
        };
        DialogInterface.OnClickListener cButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // if this button is clicked, just close
                // the dialog box and go back to the Details
                dialog.cancel();
            }
        };
        ((CDApplication) getContext().getApplicationContext()).showConfirmationDialog(getContext(),
                getContext().getString(R.string.dialog_no_wifi_confirmation_title),
                getContext().getString(R.string.dialog_no_wifi_stream_confirmation_message),
                getContext().getString(R.string.enable), pButtonListener, true,
                getContext().getString(R.string.cancel), cButtonListener);
    }

    /**
     * Show Rental Confirmation Dialog
     *
     * @param message - the message to display on the dialog
     */
    @Override
    public void showRentalConfirmationDialog(String message) {
        // Playback starts first, and then the application settings' last refresh date is set to
        // now.
        DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // if this button is clicked, play stream
                mPresenter.initializePlayback(false);

                // confirmation occurred: refresh last refresh date
                getApplicationSettings().setLastRefreshDate(new Date(System.currentTimeMillis()));
            }
        };
        DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // if this button is clicked, just close
                // the dialog box and stay
                showProcessing(false);
                dialog.dismiss();
            }
        };
        ((CDApplication) getContext().getApplicationContext()).showConfirmationDialog(getContext(),
                getContext().getString(R.string.dialog_title_rental_confirmation),
                message,
                getContext().getString(R.string.ok), positiveButtonListener, true,
                getContext().getString(R.string.cancel), cancelButtonListener);
    }

    /**
     * Show download format not supported message
     */
    @Override
    public void showDownloadFormatNotSupported() {
        ((CDApplication) getContext().getApplicationContext()).showConfirmationDialog(getContext(),
                getContext().getString(R.string.error),
                getContext().getString(R.string.download_format_not_supported_message),
                getContext().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The step passed here does not change what happens, since any step with
                        // false dismisses the progress dialog.
                        showProcessing(ProductDetailsBasePresenter.ProcessingStep.DownloadAction, false);
                    }
                },
                false,
                getContext().getString(R.string.cancel),
                null,
                false);
    }

    /**
     * Show Download Confirmation if needed
     *
     * @param message - the message to display on the dialog
     */
    @Override
    public void showDownloadConfirmation(String message, final boolean isCff) {
        // Both buttons clear the processing indicator first, so it does not stay behind this
        // dialog's result.
        DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // if this button is clicked, start the download
                showProcessing(false);

                // isCff chooses the path: CFF downloads start at once, while the other downloads
                // go through the presenter's HD check, which can lead to showHDMessage.
                if (isCff)
                    mPresenter.beginCFFDownload();
                else
                    mPresenter.checkHDMessagingNonCFF();
            }
        };
        DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // if this button is clicked, just close
                // the dialog box and do nothing
                showProcessing(false);
                dialog.cancel();
            }
        };
        ((CDApplication) getContext().getApplicationContext()).showConfirmationDialog(getContext(),
                getContext().getString(R.string.download_confirmation_title_ready),
                message,
                getContext().getString(R.string.download), positiveButtonListener, true,
                getContext().getString(R.string.cancel), cancelButtonListener);
    }

    /**
     * Show confirmation dialog on download if needed
     *
     * @param message
     */
    @Override
    public void showDownloadFreeSpaceDialog(String message) {
        // The listener does nothing and no negative button is passed, so the dialog only informs
        // the user about the missing space.
        DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };
        ((CDApplication) getContext().getApplicationContext()).showConfirmationDialog(getContext(),
                getContext().getString(R.string.download_confirmation_title_no_space),
                message,
                getContext().getString(R.string.ok), positiveButtonListener, false, null, null);
    }

    /**
     * Show unmount external storage dialog
     *
     * @param message
     */
    @Override
    public void showDownloadUnmountExtDrive(String message) {
        // Informs only, like the free-space dialog: confirming starts no action.
        DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };
        ((CDApplication) getContext().getApplicationContext()).showConfirmationDialog(getContext(),
                getContext().getString(R.string.download_confirmation_title_ext_device_not_mounted),
                message,
                getContext().getString(R.string.ok), positiveButtonListener, false, null, null);
    }

    /**
     * Get local downloaded file path
     *
     * @return
     */
    @Override
    public String getLocalUltravioletVideoDownloadFolder() {
        // Both folder getters ask the application object, so getContext() must be non-null and its
        // application context must be a CDApplication.
        return ((CDApplication) getContext().getApplicationContext()).getLocalUltravioletVideoDownloadFolder();
    }

    /**
     * Get local downloaded file path
     *
     * @return
     */
    @Override
    public String getLocalVideoDownloadFolder() {
        return ((CDApplication) getContext().getApplicationContext()).getLocalVideoDownloadFolder();
    }

    /**
     * Returns the fragment's own copy, which updateDownloadInfo and setDownloadInfo replace.
     */
    public DownloadedInfo getDownloadInfo() {
        return mDownloadInfo;
    }

    /**
     * To reach the presenter this must be called before onActivityCreated; a later call changes
     * only the fragment's copy.
     */
    public void setDownloadInfo(DownloadedInfo downloadedInfo) {
        this.mDownloadInfo = downloadedInfo;
    }

    public void setMergedProduct(MergedProduct mergedProduct) {
        mMergedProduct = mergedProduct;
    }

    /**
     * Display HD messaging
     *
     * @param isDownload
     */
    @Override
    public void showHDMessage(boolean isDownload) {
        // The dialog cannot be cancelled, so the user has to choose between cancelling and going
        // on in SD.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setTitle(getContext().getResources().getString(R.string.cannotPlayHDTitle));
        // The positive label offers the SD choice that fits the action; the message below is
        // chosen the same way.
        String confirmationMsg;
        if (isDownload) {
            confirmationMsg = getContext().getResources().getString(R.string.downloadInSD);
        } else {
            confirmationMsg = getContext().getResources().getString(R.string.watchInSD);
        }
        dialogBuilder.setMessage(isDownload ? getContext().getResources().getString(R.string.cannotDownloadHDMsg) :
				getContext().getResources().getString(R.string.cannotPlayHDMsg))
                .setCancelable(false)
                .setNegativeButton(getContext().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(confirmationMsg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Going on skips the HD check: a download starts directly through
                        // beginDownload, and playback starts through
                        // startStreamingPlaybackWithoutHDMsg.
                        if (isDownload) {
                            mPresenter.beginDownload();
                        } else {
                            mPresenter.startStreamingPlaybackWithoutHDMsg();
                        }
                    }
                });

        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    @Override
    public void updateLiked(boolean isUp) {
        // Only the activated state changes, so the look of each state comes from the button's
        // drawable resources.
        mThumbsUpBtn.setActivated(isUp);
    }

    @Override
    public void updateDisliked(boolean isDown) {
        mThumbsDownBtn.setActivated(isDown);
    }

    @Override
    public void showAvailability(boolean expired, String date) {
       // The same holder shows either an expiry or an availability date; the date text is shown as
       // the presenter formatted it.
       if(expired) {
           mAvailabilityHeader.setText(getContext().getResources().getString(R.string.expired_header));
       } else {
           mAvailabilityHeader.setText(getContext().getResources().getString(R.string.availability_header));
       }
       mAvailabilityDate.setText(date);
       mAvailabilityHolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideAvailability() {
        mAvailabilityHolder.setVisibility(View.GONE);
    }

    @Override
    public Activity getViewActivity() {
        // Can be null when the fragment is not attached to an activity.
        return getActivity();
    }

    /**
     * Must be called before onActivityCreated, where the value is copied to the presenter.
     */
    public void setFullExternal(boolean fullExternal) {
        mFullExternal = fullExternal;
    }

    @Override
    public void updateDownloadInfo(DownloadedInfo downloadInfo) {
        // The presenter sends new download info here, and the pause/resume tracking reads it on
        // the next click.
        this.mDownloadInfo = downloadInfo;
    }

    public void setIProductDetailsActions(IProductDetailsHost actions) {
        mIProductDetailsActions = actions;
    }

    @Override
    public void onParentRefreshNeeded() {
        // Does nothing unless setIProductDetailsActions was called; the host found in onAttach is
        // not used here.
        if(mIProductDetailsActions != null) {
            mIProductDetailsActions.onRefreshNeeded();
        }
    }

    @Override
    public void handlePreviewPlaybackButton() {
        // true asks the presenter for a preview rather than full playback.
        mPresenter.initializePreviewOrPlayback(true);
    }

    @Override
    public void showLoginRequiredMessage() {
        // The listener does nothing, so the dialog only tells the user that a login is needed and
        // starts no login flow.
        DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };
        ((CDApplication) getContext().getApplicationContext()).showConfirmationDialog(getContext(),
                getContext().getString(R.string.CDVerificationErrorLoginTitle),
                getContext().getString(R.string.CDVerificationErrorLoginMessage),
                getContext().getString(R.string.ok), positiveButtonListener, false, null, null);
    }
}
