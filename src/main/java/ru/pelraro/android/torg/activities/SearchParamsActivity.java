/*
 * Sidebar screen that loads the refinement parameters of one category through the base class's
 * loader and shows them in an expandable list. The search button opens ResultsDeliveryActivity
 * with the category id and the chosen parameters. The category id comes from the starting intent
 * in retrieveParams, and the request is only attempted when loaderPreExecute finds the device
 * online.
 */
package ru.pelraro.android.torg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.adapters.SearchParamsAdapter;
import ru.pelraro.android.torg.entities.SearchParam;
import ru.pelraro.android.torg.server.searchParams.IRetrieveSearchParamsService;
import ru.pelraro.android.torg.server.searchParams.SearchParamsServerResponse;
import ru.pelraro.android.torg.utils.Utils;
import ru.pelraro.ecommerce.mobile.SpyMonitor;

public class SearchParamsActivity extends AbstractSidebarActivity<List<SearchParam>> {

    private ExpandableListView listView;
    private Button searchButton;
    private View viewHidder;
    private View viewContainer;
    private View captionContainer;
    private String categoryId;
    /**
     * Starts empty and is replaced with the adapter's prepared results each time the search button
     * is pressed.
     */
    private ArrayList<HashMap<String, String>> params = new ArrayList<HashMap<String,String>>();

    @Inject
    private IRetrieveSearchParamsService retrieveSearchParamsService;

    public ArrayList<HashMap<String, String>> getSearchParams() {
        return params;
    }

    public void setParams(ArrayList<HashMap<String, String>> params) {
        this.params = params;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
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
        // Assumes the starting intent carries extras; a missing "categoryId" value is stored as
        // null and passed on as is.
        setCategoryId(intent.getExtras().getString("categoryId"));
        captionText.setText(R.string.label_refine_params);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.layout_activity_search_params);
        listView = (ExpandableListView) findViewById(R.id.list_view);
        searchButton = (Button) findViewById(R.id.search_button);
        viewContainer = findViewById(R.id.view_container);
        captionContainer = findViewById(R.id.caption_container);
        viewHidder = findViewById(R.id.view_hidder);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listeners below use searchButton and listView, so super.onCreate must already have
        // run initViews.
        super.onCreate(savedInstanceState);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An adapter exists only after a load that returned data, so until then the button
                // does nothing.
                if (listView.getExpandableListAdapter() != null) {
                    setParams(((SearchParamsAdapter)listView.getExpandableListAdapter()).getPreparedResults());
                    Intent intent = new Intent(getApplicationContext(), ResultsDeliveryActivity.class);
                    intent.putExtra("categoryId", getCategoryId());
                    if (getSearchParams() != null) {
                        intent.putExtra("params", getSearchParams());
                    }
                    startActivity(intent);
                    SpyMonitor.logEvent("SearchCatalogDefineParameterSERP");
                }
            }
        });

        listView.setChildDivider(getResources().getDrawable(R.drawable.list_divider_transparent));
        // Uses loader id 0 with no arguments; forceLoad starts the request at once.
        getSupportLoaderManager().initLoader(0, null, this).forceLoad();
    }

    @Override
    public List<SearchParam> performLoaderOperation(Bundle bundle) {
        // Returns null when the server gives no response or no body; onLoadFinished then leaves
        // the list without an adapter.
        SearchParamsServerResponse response = retrieveSearchParamsService.performRequest(getCategoryId());
        if (response != null && response.getResponse() != null) {
            return response.getResponse().getParams();
        }
        return null;
    }

    @Override
    public boolean loaderPreExecute() {
        if (!Utils.isOnline(this)) {
            // Offline, the user gets a toast and false is returned instead of attempting the
            // request.
            informer.showToast(R.string.offline_error);
            return false;
        }
        return true;
    }

    @Override
    public void onLoadFinished(Loader<List<SearchParam>> loader, List<SearchParam> list) {
        // The base handling runs first; the new adapter gets listView as well as the data.
        super.onLoadFinished(loader, list);
        if (list != null) {
            listView.setAdapter(new SearchParamsAdapter(this , list, listView));
        }
    }
}
