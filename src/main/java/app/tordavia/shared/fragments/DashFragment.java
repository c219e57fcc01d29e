/*
 * Dash screen fragment built on BaseFragment that holds a DashPresenter reference and implements
 * its view interface.
 */
package app.tordavia.shared.fragments;

import app.tordavia.shared.presenters.DashPresenter;

public class DashFragment extends BaseFragment implements DashPresenter.IDashView {
  DashPresenter mPresenter;

  public DashFragment() {
  }
}
