/*
 * Lists the categories into which a search query can be narrowed. The intent supplies a query and
 * a category id, the loader sends both to the refine service, and onLoadFinished binds the
 * returned RefineResult list to a ListView through CategoriesAdapter. Tapping a row opens
 * SearchActivity with that row's category id and the same query.
 */
package ru.pelraro.android.torg.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;

import java.util.List;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.entities.RefineResult;
import ru.pelraro.android.torg.server.refineResults.IRefineCategoryService;
import ru.pelraro.android.torg.server.refineResults.SearchRefineCategoryServerResponse;
import ru.pelraro.android.torg.utils.Utils;
import ru.pelraro.android.torg.widgets.TorgTextView;

public class RefineCategoriesActivity extends AbstractSidebarActivity<List<RefineResult>> {


    private String queryText;
    private String categoryId;

    private ListView categoriesListView;
    /**
     * Injected field, used from the loader's background operation.
     */
    @Inject IRefineCategoryService refineCategoryService;

    private View captionContainer;
    private View viewHidder;
    private View viewContainer;

    public String getQueryText() {
        return queryText;
    }

    public void setQueryText(String queryText) {
        this.queryText = queryText;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Reads the extras from getIntent(), not from the intent argument, and shows the query as the
     * caption. The cast requires captionText to be a TorgTextView.
     */
    @Override
    public void retrieveParams(Intent intent) {
        setCategoryId(getIntent().getExtras().getString("categoryId"));
        setQueryText(getIntent().getExtras().getString("query"));

        captionText.setText(getQueryText());
        Utils.resizeTextView((TorgTextView)captionText);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.layout_activity_refine_results);
        categoriesListView = (ListView) findViewById(R.id.categories_listview);

        viewContainer = findViewById(R.id.view_container);
        viewHidder = findViewById(R.id.view_hidder);
        captionContainer = findViewById(R.id.caption_container);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the refine request right away with loader id 0; results arrive in onLoadFinished.
        getSupportLoaderManager().initLoader(0, null, this).forceLoad();
    }

    @Override
    public View getViewHidder() {
        return viewHidder;
    }

    @Override
    protected View getViewCaption() {
        return captionContainer;
    }

    @Override
    public View getViewContainer() {
        return viewContainer;
    }

    @Override
    public boolean loaderPreExecute() {
        boolean connectionExists = true;
        if(!Utils.isOnline(this)) {
            informer.showToast(R.string.offline_error);
            connectionExists = false;
        }
        return connectionExists;
    }

    @Override
    public List<RefineResult> performLoaderOperation(Bundle args) {
        SearchRefineCategoryServerResponse response = refineCategoryService.performRequest(getQueryText(), getCategoryId());
        // Yields null when either the response or its body is missing, which onLoadFinished treats
        // as nothing to show.
        return response == null || response.getResponse() == null ? null : response.getResponse().getResults();
    }

    @Override
    public void onLoadFinished(Loader<List<RefineResult>> loader, List<RefineResult> result) {
        super.onLoadFinished(loader, result);
        // On a null result the list keeps whatever adapter it had before. Otherwise a new adapter
        // replaces it.
        if (result != null) {
            categoriesListView.setAdapter(new CategoriesAdapter(RefineCategoriesActivity.this, 0, result));

            categoriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
                    // Goes through getAdapter() so the lookup still works if the ListView wrapped
                    // the adapter.
                    intent.putExtra("categoryId", getAdapter().getItem(position).getCategoryId());
                    intent.putExtra("query", getQueryText());

                    startActivity(intent);

                }
            });
        }
    }

    /**
     * The resource id passed to super is 0; getView inflates its own row layout, so it is not
     * used.
     */
    private class CategoriesAdapter extends ArrayAdapter<RefineResult> {

        Context context;

        public CategoriesAdapter(Context context, int textViewResourceId, List<RefineResult> objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list supplies one and inflates only when none is
            // given.
            if(convertView == null) {
                // Passing the list as parent with attachToRoot false gives the row the list's
                // layout params without adding it to the list; the ListView adds it itself.
                convertView = LayoutInflater.from(context).inflate(R.layout.view_list_item_refine_categories, categoriesListView, false);
            }

            TextView text1 = (TextView) convertView.findViewById(R.id.category_name);
            TextView text2 = (TextView) convertView.findViewById(R.id.category_count);

            text1.setText(getItem(position).getCategoryName());
            // The count is truncated to an int before display, so 12.0 shows as "12".
            text2.setText(String.valueOf((int)getItem(position).getSearchResultsCount()));

            return convertView;
        }

    }

    /**
     * ListView.getAdapter() returns a HeaderViewListAdapter wrapper when headers or footers have
     * been added, so this unwraps it. Any other adapter type makes the cast throw.
     */
    private CategoriesAdapter getAdapter() {
        return (categoriesListView.getAdapter() instanceof CategoriesAdapter)
                ? (CategoriesAdapter)categoriesListView.getAdapter()
                : (CategoriesAdapter)((HeaderViewListAdapter)categoriesListView.getAdapter()).getWrappedAdapter();

    }
}
