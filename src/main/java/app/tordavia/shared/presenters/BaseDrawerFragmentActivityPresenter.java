package app.tordavia.shared.presenters;

import app.tordavia.shared.interfaces.IView;

/**
 * Presenter of the drawer screens. It keeps the view; the drawer logic itself lives in the
 * activity.
 */
public class BaseDrawerFragmentActivityPresenter {

    protected IBaseDrawerFragmentActivityView _view;

    public BaseDrawerFragmentActivityPresenter(IBaseDrawerFragmentActivityView view) {
        _view = view;
    }

    public interface IBaseDrawerFragmentActivityView extends IView {
    }
}
