package ru.pelraro.android.torg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;

import roboguice.activity.RoboFragmentActivity;
import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.mixin.Informer;
import ru.pelraro.android.torg.service.IImageCache;
import ru.pelraro.android.torg.service.PreferencesService;

/**
 * A screen with a caption that loads its content in the background: subclasses set up their views
 * in initViews, read their extras in retrieveParams, start the loader themselves, and do the work
 * in performLoaderOperation. While it runs the hidder shows in place of the container.
 */
public abstract class AbstractAsyncActivity<T> extends RoboFragmentActivity implements LoaderManager.LoaderCallbacks<T> {

	/**
	 * Injected by RoboGuice, and ready once super.onCreate returns.
	 */
	@Inject
	protected PreferencesService preferencesService;

	@Inject
	protected Informer informer;

	@Inject
	protected IImageCache imageCache;

	/**
	 * Null when there is no caption view. It is set before retrieveParams runs, so subclasses can
	 * set the title there.
	 */
	protected TextView captionText;

	protected abstract void initViews();

	public abstract View getViewHidder();

	protected abstract View getViewCaption();

	public abstract View getViewContainer();

	public abstract void retrieveParams(Intent intent);

	/**
	 * Runs on the UI thread before each load; false skips the load.
	 */
	public abstract boolean loaderPreExecute();

	/**
	 * Runs on the loader's thread.
	 */
	public abstract T performLoaderOperation(Bundle args);

	/**
	 * True hides the caption's back arrow.
	 */
	protected boolean isMainActivity() {
		return false;
	}

	/**
	 * Null means the screen has no list.
	 */
	protected ListView getListView() {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must set the content view first, because the steps below look up the views it
		// finds.
		initViews();
		if (getViewHidder() != null) {
			getViewHidder().setVisibility(View.VISIBLE);
		}
		if (getViewContainer() != null) {
			getViewContainer().setVisibility(View.GONE);
		}
		initCaption();
		// Runs last, after captionText exists.
		retrieveParams(getIntent());
	}

	/**
	 * The caption holds the screen's title and a back arrow, which the main screen does not show.
	 */
	private void initCaption() {
		View caption = getViewCaption();
		if (caption == null) {
			return;
		}
		captionText = (TextView) caption.findViewById(R.id.caption_text);
		View backArrow = caption.findViewById(R.id.back_arrow);
		if (backArrow != null) {
			backArrow.setVisibility(isMainActivity() ? View.GONE : View.VISIBLE);
			backArrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	@Override
	public Loader<T> onCreateLoader(int id, final Bundle args) {
		// A new loader each time, holding its own args, so a restart with new params gets a fresh
		// one.
		return new AsyncTaskLoader<T>(this) {
			@Override
			protected void onForceLoad() {
				// Runs on the UI thread. False starts nothing, so onLoadFinished is not called and
				// the hidder stays shown.
				if (loaderPreExecute()) {
					super.onForceLoad();
				}
			}

			@Override
			public T loadInBackground() {
				// Runs off the UI thread and must not touch views.
				return performLoaderOperation(args);
			}
		};
	}

	/**
	 * Shows the loaded content in place of the hidder. The loader may be null when a subclass
	 * delivers a result itself.
	 */
	@Override
	public void onLoadFinished(Loader<T> loader, T data) {
		if (getViewHidder() != null) {
			getViewHidder().setVisibility(View.GONE);
		}
		if (getViewContainer() != null) {
			getViewContainer().setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoaderReset(Loader<T> loader) {
	}
}
