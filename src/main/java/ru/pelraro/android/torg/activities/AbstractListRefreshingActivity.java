package ru.pelraro.android.torg.activities;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.List;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.server.AbstractServerResponse;
import ru.pelraro.android.torg.utils.Constants;
import ru.pelraro.android.torg.utils.Utils;

/**
 * A screen with a list that is loaded a page at a time: each load asks for the next page after
 * the items already loaded, and the answer's range tells whether more are left. Scrolling to the
 * end of the list loads the next page. A reload starts again from the first page. A list with no
 * items shows the empty view.
 */
public abstract class AbstractListRefreshingActivity<T> extends AbstractSidebarActivity<T> {

	/**
	 * Items loaded so far across pages, which is also where the next page starts.
	 */
	private int loadedCount;
	/**
	 * 0 until the first answer, so isLoadable stays false until then.
	 */
	private int totalCount;
	private boolean reload;
	/**
	 * Written on the loader's thread and read in onLoadFinished on the UI thread.
	 */
	private AbstractServerResponse response;
	/**
	 * onScroll fires many times while scrolling. This flag keeps it from starting several loads at
	 * once.
	 */
	private boolean loading;

	/**
	 * Runs on the loader's thread and asks for a page.
	 */
	public abstract AbstractServerResponse doInBackground(Bundle args);

	protected abstract List<?> getResultsList(AbstractServerResponse response);

	/**
	 * Gets the page's items, or null when the page could not be loaded.
	 */
	public abstract void onFinished(T result);

	protected abstract void performRefreshList();

	@Override
	protected abstract ListView getListView();

	public int getLoadedCount() {
		return loadedCount;
	}

	public int getRequiringItems() {
		return Constants.customMaxItems;
	}

	public boolean isReload() {
		return reload;
	}

	public void setReload(boolean reload) {
		this.reload = reload;
		if (reload) {
			// Only the count resets; totalCount stays until the next answer.
			loadedCount = 0;
		}
	}

	public boolean isLoadable() {
		return loadedCount < totalCount;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView list = getListView();
		if (list != null && list.getParent() instanceof ViewGroup) {
			// Inflated against the parent for its layout params, then added to the parent once.
			View empty = LayoutInflater.from(this).inflate(R.layout.view_list_empty, (ViewGroup) list.getParent(), false);
			((ViewGroup) list.getParent()).addView(empty);
			list.setEmptyView(empty);
		}
		if (list != null && pagesOnScroll()) {
			list.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// totalItemCount > 0 keeps an empty list from starting a load.
					if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && isLoadable() && !loading) {
						loading = true;
						performRefreshList();
					}
				}
			});
		}
	}

	/**
	 * Whether reaching the end of the list loads the next page; a list whose adapter asks for the
	 * next page itself answers false.
	 */
	protected boolean pagesOnScroll() {
		return true;
	}

	@Override
	public boolean loaderPreExecute() {
		if (!Utils.isOnline(this)) {
			informer.showToast(R.string.offline_error);
			// Cleared here, because a skipped load never reaches onLoadFinished.
			loading = false;
			return false;
		}
		return true;
	}

	@Override
	public T performLoaderOperation(Bundle args) {
		response = doInBackground(args);
		// The page travels through the response field, not the result.
		return null;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onLoadFinished(Loader<T> loader, T data) {
		super.onLoadFinished(loader, data);
		loading = false;
		List<?> results = null;
		if (response != null && response.getResponse() != null) {
			results = getResultsList(response);
		}
		if (results != null) {
			// For example, 20 loaded plus a page of 20 makes 40. A range count of 55 then leaves
			// more to load.
			loadedCount += results.size();
			AbstractServerResponse.ResponseBody.Range range = response.getResponse().getRange();
			// Without a range, the total equals what is loaded, so no further page is asked for.
			totalCount = range != null ? range.getCount() : loadedCount;
		}
		// T must be the list type of getResultsList. A missing answer or body passes null, and
		// loadedCount stays as it was.
		onFinished((T) results);
	}
}
