/*
 * Keeps one lazily created instance bound to the first Context given, and reports whether the
 * online store URL string resource is non-empty.
 */
package app.tordavia.shared;

import android.content.Context;

public class ResourceProvider {

  private static ResourceProvider mInstance;
  private final String LOG_TAG = ResourceProvider.class.getSimpleName();
  private Context mContext;

  private ResourceProvider(Context context) {
    this.mContext = context;
  }

  /**
   * Later calls return that first instance and ignore the Context they pass.
   */
  public static ResourceProvider getInstance(Context context) {
    if(mInstance == null) {
      mInstance = new ResourceProvider(context);
    }
    return mInstance;
  }

  public boolean showOnlineStoreLink() {
    String storeLink = mContext.getString(R.string.url_OnlineStoreUrl);
    return storeLink != null && !storeLink.isEmpty();
  }
}
