package app.tordavia.shared.presenters;

import app.tordavia.shared.interfaces.IView;

/**
 * Presenter side of the dash screen; the dash has no behaviour of its own yet.
 */
public class DashPresenter {

    public interface IDashView extends IView {
    }
}
