/*
 * Adapts an activity to the FragmentHost role while holding it only weakly, so this object does
 * not keep the activity alive. The context comes from the application, and the loader manager and
 * activity lookups return null once the activity has been collected.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.LoaderManager;
import android.support.v7.app.AppCompatActivity;

import com.my.file.free.TheApplication;

import java.lang.ref.WeakReference;

public class ActivityContext implements FileListContract.FragmentHost{

	private final WeakReference<AppCompatActivity> activityRef;
	public ActivityContext(AppCompatActivity activity) {
		activityRef = new WeakReference<>(activity);
	}

	@Override
	public Context getContext() {
		return TheApplication.getContext();
	}

	@Override
	public LoaderManager getLoaderManager() {
		AppCompatActivity activity = activityRef != null ? activityRef.get() : null;
		return activity != null ? activity.getSupportLoaderManager() : null;
	}

	@Override
	public Activity getActivity() {
		return activityRef != null && activityRef.get() != null ? activityRef.get() : null;
	}

}
