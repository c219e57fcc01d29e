/*
 * Abstract presenter for a filter dialog whose lifecycle hooks all do nothing, leaving subclasses
 * to define how filter and sort options are saved or reset and which category title is shown; the
 * view it drives receives option groups, scroll height and refresh requests.
 */
package app.tordavia.shared.presenters;

import android.content.Intent;
import android.os.Bundle;

import app.tordavia.shared.interfaces.IView;
import app.tordavia.shared.settings.FilterDialogOptionGroup;

public abstract class FilterDialogPresenter extends BasePresenter<FilterDialogPresenter.IFilterDialogView> {

    public FilterDialogPresenter(IFilterDialogView view) {
        super(view);
    }


    /**
     * Subclasses implement these four members; the base class never calls them itself.
     */
    public abstract void saveOptions();
    public abstract void resetOptions();
    public abstract void saveSortOptions();
    public abstract String getCategoryMenuTitle();

    /**
     * Handles all logic associated with the view is resumed or brought back to the foreground
     */
    @Override
    public void onResume() {

    }

    @Override
    public void onSaveInstanceState(Bundle saveInstance) {

    }

    @Override
    public void onPause() {

    }

    public void onActivityCreated(Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestroy() {

    }


    /**
     * Replaces the view inherited from the base presenter, so later calls go to the new instance.
     */
    public void setView(IFilterDialogView instance) {
        this._view = instance;
    }


    public interface IFilterDialogView extends IView {

        void refresh();
        void setScrollViewHeight(int height);
        void addFilterOptions(FilterDialogOptionGroup optionGroup);
        void addSortOptions(FilterDialogOptionGroup optionGroup);
    }
}
