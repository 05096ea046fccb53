/*
 * Shows a paged list of delivery results for one category, fetched in the background through
 * loader 0. retrieveParams fills the category id, filter flag, caption name and optional search
 * params from the intent. onCreate then starts the first load. doInBackground sends the sort order
 * and paging counts to either the category service or the parametric search service, and
 * getResultsList unpacks the result list according to the response type. onFinished appends each
 * batch to the adapter, and the adapter's load callback re-runs performRefreshList for further
 * pages.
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

import ru.pelraro.android.sharedialog.RateDialog;
import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.TorgApplication;
import ru.pelraro.android.torg.adapters.LoadableAdapter;
import ru.pelraro.android.torg.adapters.ResultsAdapter;
import ru.pelraro.android.torg.entities.DeliveryResult;
import ru.pelraro.android.torg.server.AbstractServerResponse;
import ru.pelraro.android.torg.server.advResultsDelivery.IParametricSearchService;
import ru.pelraro.android.torg.server.advResultsDelivery.ParametricSearchServerResponse;
import ru.pelraro.android.torg.server.resultsdelivery.IResultsDeliveryService;
import ru.pelraro.android.torg.server.resultsdelivery.ResultsDeliveryServerResponse;
import ru.pelraro.android.torg.server.searchByText.SearchByTextServerResponse;
import ru.pelraro.android.torg.utils.Utils;
import ru.pelraro.android.torg.widgets.TorgTextView;
import ru.pelraro.ecommerce.mobile.SpyMonitor;

public class ResultsDeliveryActivity extends AbstactListRefreshingSortingActivity<List<DeliveryResult>> {
    /**
     * The adapter set on the list, which the list itself hands back wrapped.
     */
    private ResultsAdapter resultsAdapter;
    private AsyncListView listView;
    private View viewContainer;
    private View viewHidder;
    private View captionContainer;
    private TextView refineParamsButton;
    @Inject
    private IResultsDeliveryService resultsDeliveryService;
    @Inject
    private IParametricSearchService parametricSearchService;

    private String categoryName;
    /**
     * When true, onCreate shows the refine button and doInBackground routes requests to the
     * parametric search service.
     */
    private boolean hasFilter;
    private String categoryId;
    /**
     * Parameter maps from the "params" extra; when non-null they force the parametric search
     * service even if hasFilter is false.
     */
    private ArrayList<HashMap<String, String>> searchParams;

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public boolean isHasFilter() {
        return hasFilter;
    }

    public void setHasFilter(boolean hasFilter) {
        this.hasFilter = hasFilter;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public Boolean getAscending() {
        return isAscending;
    }

    @Override
    public void setAscending(Boolean ascending) {
        isAscending = ascending;
    }

    public ArrayList<HashMap<String, String>> getSearchParams() {
        return searchParams;
    }

    public void setSearchParams(ArrayList<HashMap<String, String>> searchParams) {
        this.searchParams = searchParams;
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
    protected void initViews() {
        setContentView(R.layout.layout_activity_resultsdelivery);
        listView = (AsyncListView) findViewById(R.id.results_delivery_listview);
        viewContainer = findViewById(R.id.view_container);
        viewHidder = findViewById(R.id.view_hidder);
        captionContainer = findViewById(R.id.caption_container);
        refineParamsButton = (TextView) findViewById(R.id.refine_button);
    }

    @Override
    public void onCreate(Bundle state) {

        super.onCreate(state);

        // The placeholder stays visible until onFinished receives the first non-null batch and
        // hides it.
        viewHidder.setVisibility(View.VISIBLE);

        // hasFilter must already be set from the intent here; while it is still false the refine
        // button keeps its layout state and gets no listener.
        if (isHasFilter()) {
            refineParamsButton.setText(R.string.label_refine_params);
            refineParamsButton.setVisibility(View.VISIBLE);
            refineParamsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), SearchParamsActivity.class);
                    // Only the category id is passed to the parameter screen, not the current
                    // searchParams.
                    intent.putExtra("categoryId", getCategoryId());
                    startActivity(intent);

                    SpyMonitor.logEvent("SearchCatalogDefineParameter");
                }
            });
        }

        // The launch extras double as loader args, so any "sort" or "inverse" key in them applies
        // to the very first request.
        Bundle params = getIntent().getExtras();
        getSupportLoaderManager().initLoader(0, params, this).forceLoad();

        RateDialog.rate(this, TorgApplication.serverJson).event(this);
    }

    @Override
    public AbstractServerResponse doInBackground(Bundle params) {
        // A "sort" of "asc" becomes the single entry [{key=price, value=asc}]; with no sort the
        // service gets a null list.
        String sort = null;
        if (params != null) {
            sort = params.getString("sort");
        }

        ArrayList<HashMap<String, String>> sortParam = null;
        if (sort != null) {
            SpyMonitor.logEvent("SearchPriceSort");
            sortParam = new ArrayList<HashMap<String, String>>();
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("key", "price");
            param.put("value", sort);
            sortParam.add(param);
        }

        // Setting "inverse" to false in the same bundle keeps a later run with these args from
        // forcing another reload.
        if (params != null && params.getBoolean("inverse", false)) {
            setReload(true);
            params.putBoolean("inverse", false);
        }

        // Example: hasFilter false and no "params" extra calls the category service, and either
        // one set calls the parametric service. String.valueOf sends a null categoryId as the text
        // "null". Both calls page by loaded count and requested item count.
        return !isHasFilter() && getSearchParams() == null
                ? resultsDeliveryService.performRequest(String.valueOf(categoryId), sortParam, getLoadedCount(), getRequiringItems())
                : parametricSearchService.performRequest(sortParam, getLoadedCount(), getRequiringItems(), getSearchParams(), String.valueOf(categoryId));
    }

    @Override
    protected ListView getListView() {
        return listView;
    }

    @Override
    protected List<?> getResultsList(AbstractServerResponse response) {

        List<DeliveryResult> results = null;

        // The cast to the result list depends on the concrete response class, so each service's
        // response is unpacked on its own branch.
        if (response instanceof ParametricSearchServerResponse) {
            results = ((ParametricSearchServerResponse.ResponseBody) ((ParametricSearchServerResponse) response).getResponse()).getResults();
        } else if (response instanceof ResultsDeliveryServerResponse) {
            results = ((SearchByTextServerResponse.CustomResponseBody) ((ResultsDeliveryServerResponse) response)
                    .getResponse()).getResults();
        } else {
            // A null response also lands here, because instanceof is false for null.
            throw new RuntimeException("Response is null");
        }

        return results;
    }

    @Override
    public void onFinished(List<DeliveryResult> results) {


        // Read once so the null check and the reuse branch both see the same adapter.
        final ResultsAdapter adapter = resultsAdapter;
        // A null batch adds nothing, but loadComplete still ends the adapter's pending load.
        if (results == null) {
            if (adapter != null) {
                adapter.loadComplete();
            }
        } else {
            ResultsAdapter tmpAdapter;
            // A reload, such as a sort change, throws away the old rows by building a new adapter
            // instead of appending to the old one.
            if (adapter == null || isReload()) {
                tmpAdapter = new ResultsAdapter(null, imageCache);
                // Scrolling to the end makes the adapter call performRefreshList, which fetches
                // the next page with the same sort.
                tmpAdapter.setOnLoadListener(new LoadableAdapter.OnLoadListener() {
                    @Override
                    public void onLoad() {
                        performRefreshList();
                    }
                });
                // The item manager comes from the new adapter and is installed before the adapter
                // itself.
                listView.setItemManager(tmpAdapter.getItemManager(this));
                listView.setAdapter(tmpAdapter);
                // Kept in the field so the next batch is appended to this adapter and not to the
                // wrapped one that the list returns.
                resultsAdapter = tmpAdapter;
                listView.setOnItemClickListener(tmpAdapter);
            } else {
                tmpAdapter = adapter;
            }
            tmpAdapter.addItems(results);
            tmpAdapter.loadComplete();

            // isLoadable from the base class decides whether the adapter may ask for another page.
            tmpAdapter.setLoadable(isLoadable());

            viewHidder.setVisibility(View.GONE);
            viewContainer.setVisibility(View.VISIBLE);

            // Cleared after the batch is shown so later pages append instead of rebuilding.
            setReload(false);
        }
    }

    @Override
    protected void performRefreshList() {
        Bundle params = new Bundle();
        // A null direction adds no "sort" key, so the request goes out unsorted; true gives "asc"
        // and false gives "desc".
        if (getAscending() != null) {
            params.putString("sort", getAscending() ? "asc" : "desc");
        }
        // restartLoader swaps in the new args for loader 0. Without "inverse" in these args,
        // paging appends to the current adapter.
        getSupportLoaderManager().restartLoader(0, params, this).forceLoad();
    }

    @Override
    public void retrieveParams(Intent intent) {
        setCategoryId(intent.getExtras().getString("categoryId"));
        setHasFilter(intent.getExtras().getBoolean("hasFilter", false));
        setCategoryName(intent.getExtras().getString("categoryName"));
        // Only overwritten when the extra is present, so a missing "params" keeps searchParams
        // unchanged.
        if (intent.getExtras().getSerializable("params") != null) {
            setSearchParams((ArrayList<HashMap<String, String>>) intent.getExtras().getSerializable("params"));
        }
        // A null category name falls back to the generic search-results label; a real name is
        // shown and the view is resized to fit.
        if (captionText != null) {
            if (getCategoryName() == null) {
                captionText.setText(R.string.label_search_results);
            } else {
                captionText.setText(getCategoryName());
                Utils.resizeTextView((TorgTextView) captionText);
            }
        }
    }

}
