package app.tordavia.shared.activities;

import android.content.Intent;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.presenters.BaseHomeLoaderPresenter;
import app.tordavia.shared.service.DownloaderService;

import com.cd.sdk.lib.models.enums.Enums;

/**
 * Base of the screens that lead into the app (loader, login, marketing page): they go on to the
 * home screen or to login, and restart the download service after a login.
 */
public abstract class BaseHomeLoaderView extends BaseActivity implements BaseHomeLoaderPresenter.IBaseHomeLoaderView {

  @Override
  public Class<?> getHomeActivity() {
    return HomeActivity.class;
  }

  @Override
  public Intent getLaunchIntent() {
    return getIntent();
  }

  @Override
  public void gotoLoginView() {
    startActivity(new Intent(this, CDApplication.LoginActivityClass));
  }

  /**
   * This screen is finished, so Back from home leaves the app instead of coming here.
   */
  @Override
  public void gotoHomeView(Intent intent) {
    startActivity(intent);
    finish();
  }

  @Override
  public void restartDownloadService() {
    DownloaderService.sendDownloadActionRequest(getApplicationContext(), Enums.DownloadAction.RESTART, null, null, false, null, false);
  }
}
