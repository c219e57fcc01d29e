/*
 * Lifecycle hooks a controller receives: create, resume, pause, stop and destroy.
 */
package app.tordavia.shared.interfaces;

public interface IController
{
	void onCreate();
	void onResume();
	void onPause();
	void onStop();
	void onDestroy();
}
