/*
 * Lazily created single provider that hands the DRM layer input streams over four raw resources
 * packaged with the app. Each getter opens a fresh stream from the Context captured when the
 * instance was first created.
 */
package app.tordavia.shared.player.models;

import android.content.Context;

import app.tordavia.shared.R;

import com.cd.sdk.lib.interfaces.drm.IPlayreadyResourceProvider;

import java.io.InputStream;

public class PlayreadyResourceProvider implements IPlayreadyResourceProvider {
	
	private static IPlayreadyResourceProvider mInstance = null;
	
	Context 				mContext	= null;
	
	private PlayreadyResourceProvider(Context context)
	{
		mContext = context;
	}
	
	/**
	 * Only the first call's Context is kept. Later calls return the existing instance and ignore
	 * their argument. Creation is not synchronized.
	 */
	public static IPlayreadyResourceProvider getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new PlayreadyResourceProvider(context);
		}
		
		return mInstance;
	}
	
	/**
	 * Each call opens a new stream through Resources.openRawResource, and the caller is
	 * responsible for closing it.
	 */
	public InputStream getWMPrivateKeyResource() {
		return mContext.getResources().openRawResource(R.raw.cd_wm_privatekey);
	}

	public InputStream getWMCertificateResource() {
		return mContext.getResources().openRawResource(R.raw.cd_wm_certificate);
	}
	
	public InputStream getPRPrivateKeyResource() {
		return mContext.getResources().openRawResource(R.raw.cd_pr_privatekey);
	}
	
	public InputStream getPRCertificateResource() {
		return mContext.getResources().openRawResource(R.raw.cd_pr_certificate);
	}
	
}
