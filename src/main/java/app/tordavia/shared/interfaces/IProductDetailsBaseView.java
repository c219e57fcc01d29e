/*
 * An IView that shows processing per presenter step and reports invalid-content errors.
 */
package app.tordavia.shared.interfaces;

import app.tordavia.shared.presenters.ProductDetailsBasePresenter;

public interface IProductDetailsBaseView extends IView {
    public void showProcessing(ProductDetailsBasePresenter.ProcessingStep processingStep, boolean show);
    public void showInvalidContentError(ProductDetailsBasePresenter.InvalidContentError invalidContentError);
}
