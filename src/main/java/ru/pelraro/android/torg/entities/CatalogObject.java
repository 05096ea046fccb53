/*
 * Keeps the in-memory list of top-level categories and tells one optional listener each time the
 * list is replaced. newInstance first makes sure the catalog file from assets is present in
 * private app storage, so callers get an instance only after that copy succeeded or was not
 * needed.
 */
package ru.pelraro.android.torg.entities;

import android.content.Context;

import com.google.inject.Singleton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;

import ru.pelraro.android.torg.R;

@Singleton
public class CatalogObject {
	private List<TopCategoryV2> categories;
	private OnChangeListener onChangeListener;

	public interface OnChangeListener {
		void onChange();
	}

	/**
	 * Copies the catalog from assets into private app storage only once. An existing file is kept,
	 * and any failure drops a partly written file and is rethrown as a RuntimeException.
	 */
	private static void copyCatalogFile(Context context) {
		try {
			File file = new File(context.getFilesDir().getAbsolutePath() + "/" + context.getString(R.string.file_name_catalog));

			if (!file.exists()) {
				InputStream inputStream = context.getAssets().open(context.getString(R.string.file_name_catalog));

				FileOutputStream outputStream = context.openFileOutput(context.getString(R.string.file_name_catalog), Context.MODE_PRIVATE);
				outputStream.write(IOUtils.toByteArray(inputStream));

				outputStream.close();
				inputStream.close();
			}
		} catch (Exception e) {
			context.deleteFile(context.getString(R.string.file_name_catalog));
			throw new RuntimeException(e);
		}
	}

	public static final CatalogObject newInstance(Context context) {
		copyCatalogFile(context);
		return new CatalogObject();
	}

	public List<TopCategoryV2> getCategories() {
		return categories;
	}

	/**
	 * The listener runs synchronously after the field is set, so it already sees the new list;
	 * with no listener the update is silent.
	 */
	public void setCategories(List<TopCategoryV2> categories) {
		this.categories = categories;
		if (onChangeListener != null) {
			onChangeListener.onChange();
		}
	}

	/**
	 * A null argument falls back to the stored list, and if that is null too a RuntimeException is
	 * thrown. Returns the name of the first item whose id contains the given id, or null when none
	 * does.
	 */
	public String searchTopByCategoryId(List<TopCategoryV2> categories, String id) {
		if (categories == null) {
			categories = this.categories;
		}
		String result = null;
		if (categories == null) {
			throw new RuntimeException();
		}

		for (TopCategoryV2 item : categories) {
			if (item.getId().contains(id)) {
				result = item.getName();
				break;
			}
		}
		return result;
	}

	public OnChangeListener getOnChangeListener() {
		return onChangeListener;
	}

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}
}
