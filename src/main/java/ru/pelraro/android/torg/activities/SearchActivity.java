/*
 * Shows paged search results for a text query, optionally limited to a category, through loader 0.
 * retrieveParams reads the query and category from the activity's intent and puts the query in the
 * caption. onCreate starts the first load. doInBackground sends the query, category, sort order
 * and paging counts to the search service. getResultsList toggles the refine-category button from
 * each response, and onFinished appends each batch to the adapter, whose load callback re-runs
 * performRefreshList for further pages.
 */
package ru.pelraro.android.torg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.lucasr.smoothie.AsyncListView;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.adapters.LoadableAdapter;
import ru.pelraro.android.torg.adapters.ResultsAdapter;
import ru.pelraro.android.torg.entities.DeliveryResult;
import ru.pelraro.android.torg.server.AbstractServerResponse;
import ru.pelraro.android.torg.server.searchByText.ISearchService;
import ru.pelraro.android.torg.server.searchByText.SearchByTextServerResponse;
import ru.pelraro.android.torg.utils.Metric;
import ru.pelraro.android.torg.utils.Utils;
import ru.pelraro.android.torg.widgets.TorgTextView;
import ru.pelraro.ecommerce.mobile.mrgservice.Metrics;

public class SearchActivity extends AbstactListRefreshingSortingActivity<ArrayList<DeliveryResult>> {
    /**
     * The adapter set on the list, which the list itself hands back wrapped.
     */
    private ResultsAdapter resultsAdapter;
    private AsyncListView listView;
    /**
     * Optional category filter that is passed unchanged to the search service and to the refine
     * screen.
     */
    private String categoryId;
    /**
     * The text query taken from the "query" extra, used in the caption and in every request.
     */
    private String queryString;
    private View viewContainer;
    private View viewHidder;
    private View captionContainer;
    private TextView refineCategoryTextView;
    @Inject
    ISearchService searchService;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getQueryString() {
        return queryString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    @Override
    public Boolean getAscending() {
        return isAscending;
    }

    @Override
    public void setAscending(Boolean ascending) {
        isAscending = ascending;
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
    public void retrieveParams(Intent intent) {

        // Reads from getIntent(), not from the intent argument.
        setCategoryId(getIntent().getExtras().getString("categoryId"));
        setQueryString(getIntent().getExtras().getString("query"));
        // captionText is dereferenced without a null check, so it must be bound before this runs.
        captionText.setText(getQueryString());
        Utils.resizeTextView((TorgTextView) captionText);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.layout_activity_resultsdelivery);
        listView = (AsyncListView) findViewById(R.id.results_delivery_listview);
        refineCategoryTextView = (TextView) findViewById(R.id.refine_button);
        viewContainer = findViewById(R.id.view_container);
        viewHidder = findViewById(R.id.view_hidder);
        captionContainer = findViewById(R.id.caption_container);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The placeholder covers the list until onFinished hides it on the first non-null batch.
        viewHidder.setVisibility(View.VISIBLE);
        // Shown at start, then getResultsList shows or hides it according to each response.
        refineCategoryTextView.setText(R.string.label_refine_category);
        refineCategoryTextView.setVisibility(View.VISIBLE);
        refineCategoryTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), RefineCategoriesActivity.class);
                // The refine screen gets the current query and category so it can narrow the same
                // search.
                intent.putExtra("query", getQueryString());
                intent.putExtra("categoryId", getCategoryId());
                startActivity(intent);
            }
        });

        // Null args mean no sort and no reload for the first request.
        getSupportLoaderManager().initLoader(0, null, this).forceLoad();

        Metrics.addMetric(Metric.RESPONSE_FOR_TEXT_REQUEST);
    }

    @Override
    protected List<?> getResultsList(AbstractServerResponse response) {
        // The server's refine-category flag decides whether the button stays visible.
        if (((SearchByTextServerResponse) response).getResponse().isRefineCategory()) {
            refineCategoryTextView.setVisibility(View.VISIBLE);
        } else {
            refineCategoryTextView.setVisibility(View.GONE);
        }
        return ((SearchByTextServerResponse.CustomResponseBody) ((SearchByTextServerResponse) response)
                .getResponse()).getResults();
    }

    @Override
    protected ListView getListView() {
        return listView;
    }

    @Override
    protected void performRefreshList() {
        // A null direction sends no sort; true gives "asc" and false gives "desc".
        Bundle params = new Bundle();
        if (getAscending() != null) {
            params.putString("sort", getAscending() ? "asc" : "desc");
        }
        getSupportLoaderManager().restartLoader(0, params, this).forceLoad();
    }

    @Override
    public AbstractServerResponse doInBackground(Bundle params) {
        String sort = null;
        if (params != null) {
            sort = params.getString("sort");
        }

        ArrayList<HashMap<String, String>> sortParam = null;
        // One map {key=price, value=asc|desc} is the whole sort list; without a sort the service
        // gets null.
        if (sort != null) {
            sortParam = new ArrayList<>();
            HashMap<String, String> param = new HashMap<>();
            param.put("key", "price");
            param.put("value", sort);
            sortParam.add(param);
        }

        // Clearing "inverse" in the args keeps a rerun with the same bundle from forcing a second
        // reload.
        if (params != null && params.getBoolean("inverse", false)) {
            setReload(true);
            params.putBoolean("inverse", false);
        }

        // Paging comes from the base class counts: items already loaded and items requested per
        // page.
        return searchService.performRequest(getQueryString(), getCategoryId(), sortParam, getLoadedCount(), getRequiringItems());
    }

    @Override
    public void onFinished(ArrayList<DeliveryResult> d) {


        // The field is read once into a local so both branches act on the same adapter.
        final ResultsAdapter adapter = resultsAdapter;
        // A null batch only ends the adapter's pending load and changes nothing else.
        if (d == null) {
            if (adapter != null) {
                adapter.loadComplete();
            }
        } else {
            ResultsAdapter tmpAdapter;
            // A reload builds a new adapter so the old rows are dropped instead of having new ones
            // appended.
            if (adapter == null || isReload()) {
                tmpAdapter = new ResultsAdapter(null, imageCache);
                // When the list nears its end, the adapter calls performRefreshList to fetch the
                // next page.
                tmpAdapter.setOnLoadListener(new LoadableAdapter.OnLoadListener() {
                    @Override
                    public void onLoad() {
                        performRefreshList();
                    }
                });
                // The item manager comes from the new adapter and is set before the adapter is
                // installed.
                listView.setItemManager(tmpAdapter.getItemManager(this));
                listView.setAdapter(tmpAdapter);
                resultsAdapter = tmpAdapter;
                listView.setOnItemClickListener(tmpAdapter);
            } else {
                tmpAdapter = adapter;
            }
            tmpAdapter.addItems(d);
            tmpAdapter.loadComplete();

            // isLoadable decides whether the adapter will ask for more pages.
            tmpAdapter.setLoadable(isLoadable());

            viewHidder.setVisibility(View.GONE);
            viewContainer.setVisibility(View.VISIBLE);

            // Later batches append to the current adapter until another reload is requested.
            setReload(false);
        }
    }

}
