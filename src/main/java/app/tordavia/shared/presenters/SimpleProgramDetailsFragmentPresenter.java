/*
 * Loads one program's merged details from the web service when created and hands parts of them to
 * the view. The program id is given at construction, and onCreate sends a RetrieveMergedProgram
 * request for it. On success the response is stored and updateUI pushes the metadata to the view.
 * It then copies the instant-view flag, pricing plan, product id and name from the first program
 * context. Until that response arrives, every getter except getProgramId returns null.
 */
package app.tordavia.shared.presenters;

import android.content.Intent;
import android.os.Bundle;

import app.tordavia.shared.broadcast.models.BaseBroadcastEnums;
import app.tordavia.shared.interfaces.IView;

import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.message.RetrieveMergedProgram;
import sdk.tordavia.webservice.models.MergedProgram;
import sdk.tordavia.webservice.models.Program;
import sdk.tordavia.webservice.models.ProgramContext;
import sdk.tordavia.webservice.util.WebServiceException;

public class SimpleProgramDetailsFragmentPresenter
        extends BaseTrackingPresenter<SimpleProgramDetailsFragmentPresenter.ISimpleProgramDetails> {
    private Bundle mTrackingArgs = null;
    private String mProgramId;
    /**
     * Set only by a successful response. It is protected so subclasses overriding updateUI can
     * read it.
     */
    protected MergedProgram mMergedProgram;

    private String mProgramName;
    private String mProgramThumbnail;
    /**
     * Boxed values stay null until a response with a program context has been handled.
     */
    private Integer mProductId;
    private Integer mPricingPlanId;

    public SimpleProgramDetailsFragmentPresenter(ISimpleProgramDetails view, String programId) {
        super(view);
        mProgramId = programId;
    }


    @Override
    public void onCreate(Bundle savedInstance) {
        retrieveProgramDetails(mProgramId);
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstance) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestroy() {

    }

    private void retrieveProgramDetails(String programId) {

        RetrieveMergedProgram.Request request = RetrieveMergedProgram.createEmptyRequest();
        request.setProgramId(programId);

        PresenterJsonClientDelegate<RetrieveMergedProgram.Response> delegate =
                new PresenterJsonClientDelegate<RetrieveMergedProgram.Response>(_view) {

                    // These overrides call no super method, so only the view's own error display
                    // runs for these cases.
                    @Override
                    protected void handleNetworkConnectionError(WebServiceException error) {
                        _view.showNetworkConnectionError();
                    }

                    @Override
                    protected void handleUnknownError(WebServiceException error) {
                        _view.showUnknownError();
                    }

                    @Override
                    protected void handleSuccessfulResponse(RetrieveMergedProgram.Response response) {
                        // The response is stored before updateUI runs, because updateUI reads it
                        // rather than taking a parameter.
                        mMergedProgram = response.getMergedProgram();
                        updateUI();
                    }
                };

        CDWebServiceClient.getInstance(_view.getContext()).RetrieveMergedProgram(request, delegate);
    }

    /**
     * Only the first program context is used. An empty context list gives a null context, leaving
     * the pricing plan, product id and name unchanged.
     */
    protected void updateUI() {
        Program metadata = mMergedProgram.getProgramMetadata();
        ProgramContext context = mMergedProgram.getProgramContext().isEmpty() ? null
                : mMergedProgram.getProgramContext().get(0);

        if (metadata != null) {
            _view.onProgramDataUpdated(metadata);

            // The thumbnail comes from the metadata, while the name comes from the program
            // context.
            mProgramThumbnail = metadata.ImageUrl;
        }

        if (context != null) {

            if (context.Policy != null) {
                // A null AllowInstantView counts as false: null gives false, FALSE gives false,
                // TRUE gives true. No call is made at all when Policy is null.
                _view.showInstantView(context.Policy.AllowInstantView != null
                                && context.Policy.AllowInstantView ? true : false);
            }
            mPricingPlanId = context.PricingPlanId;
            mProductId = context.ProductId;
            mProgramName = context.Name;
        }
    }

    @Override
    public Bundle getTrackingArgs() {
        // No shown code assigns mTrackingArgs, so tracking gets null arguments.
        return mTrackingArgs;
    }

    @Override
    public BaseBroadcastEnums.EnumTrackingViewCategory getViewCategoryEnum() {
        return BaseBroadcastEnums.EnumTrackingViewCategory.VIDEOPLAYER_PROGRAM_DETAILS;
    }

    @Override
    public BaseBroadcastEnums.EnumTrackingAction getActionEnum() {
        return BaseBroadcastEnums.EnumTrackingAction.NAVIGATE;
    }

    public String getProgramId() {
        return mProgramId;
    }

    public Integer getProductId() {
        return mProductId;
    }

    public Integer getPricingPlanId() {
        return mPricingPlanId;
    }

    public String getProgramName() {
        return mProgramName;
    }

    public String getProgramThumbnail() {
        return mProgramThumbnail;
    }

    public interface ISimpleProgramDetails extends IView {
        void onProgramDataUpdated(Program programData);

        void showInstantView(Boolean allowInstantView);
    }
}
