/*
 * Sidebar search screen: a text box whose typing, focus and clicks refill the list below it with
 * history suggestions, server hints and a cached block of best offers. Every suggestion row opens
 * SearchActivity with a "query" extra. Each keystroke starts a LoadSuggestsTask, which either
 * rebuilds the list through construct and setAdapter or, for empty text, falls back to
 * addHistorySuggestions. addHistorySuggestions fetches best offers once into bestGoods and appends
 * them to each history list it builds. The suggestsBusy flag, read and written only on the main
 * thread, lets one hint request run at a time, and chosen queries are saved through
 * PreferencesService so they return as history.
 */
package ru.pelraro.android.torg.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import roboguice.activity.RoboFragmentActivity;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.adapters.ResultsAdapter;
import ru.pelraro.android.torg.entities.DeliveryResult;
import ru.pelraro.android.torg.server.bestGoods.BestGoodsServerResponse;
import ru.pelraro.android.torg.server.bestGoods.IBestGoodsService;
import ru.pelraro.android.torg.server.searchHints.ISearchHintsService;
import ru.pelraro.android.torg.server.searchHints.SearchHintsServerResponse;
import ru.pelraro.android.torg.service.IImageCache;
import ru.pelraro.android.torg.service.PreferencesService;
import ru.pelraro.android.torg.utils.Utils;
import ru.pelraro.android.torg.widgets.TorgTextView;

public class SearchActivitySidebar extends RoboFragmentActivity {
    private View closeButton;

    private AutoCompleteTextView searchEditText;

    private ListView listView;

    private TextView captionText;

    @Inject
    private ISearchHintsService searchHintsService;

    @Inject
    private IBestGoodsService bestGoodsService;

    /**
     * Set in a LoadSuggestsTask's onPreExecute and cleared in its onPostExecute. While it is set,
     * new tasks cancel themselves, so text typed during a request is dropped rather than queued.
     */
    private boolean suggestsBusy;

    @Inject
    public IImageCache imageCache;

    @Inject
    protected PreferencesService preferencesService;

    /**
     * Best-offer rows: a header plus one row per result. It is null until the first
     * addHistorySuggestions call and never reset after that, so the server is asked only once per
     * activity instance, and an empty or failed answer leaves it empty.
     */
    private List<ListItem> bestGoods;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_sidebar_layout);
        listView = (ListView) findViewById(R.id.list_view);
        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        captionText = (TextView) findViewById(R.id.caption_text);
        captionText.setText("Поиск");
        // Called for its side effect of wiring searchEditText; the returned view is not used.
        getSearchBox();
    }

    private View getSearchBox() {
        View searchBox = findViewById(R.id.view_search);
        searchEditText = (AutoCompleteTextView) searchBox.findViewById(R.id.search_text_box);
        // A threshold of 1 lets the text box offer its drop-down after a single character.
        searchEditText.setThreshold(1);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; returning false for other actions
                // leaves them to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Editable searchText = searchEditText.getText();
                    if (searchText != null) {
                        // Saving before launching means the query shows up as history the next
                        // time construct runs.
                        preferencesService.addSuggestion(searchText.toString());
                    }
                    Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
                    intent.putExtra("query", searchEditText.getText().toString());
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });

        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Editable text = searchEditText.getText();
                if (text != null) {
                    // An empty box shows history and best offers on click; non-empty text keeps
                    // whatever LoadSuggestsTask last produced.
                    if (text.length() == 0) {
                        addHistorySuggestions("");
                    }
                }
            }
        });

        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                // Gaining focus with an empty box does the same as clicking it, so history appears
                // without a tap.
                if (focus) {
                    Editable text = searchEditText.getText();
                    if (text != null) {
                        if (searchEditText.getText().length() == 0) {
                            addHistorySuggestions("");
                        }
                    }
                }
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int i1, int i2) {
                // Every change, including deleting back to empty, starts a new task; a task that
                // finds suggestsBusy set cancels itself.
                new LoadSuggestsTask(charSequence.toString()).execute();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return searchBox;
    }

    /**
     * Replaces the list adapter on each call, so the previous rows and their recycled views are
     * discarded.
     */
    private void setAdapter(final List<ListItem> list) {
        ArrayAdapter<ListItem> adapter = new ArrayAdapter<ListItem>(this, R.layout.view_list_item_search, list) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // The view type decides which layout is inflated, so a recycled convertView always
                // comes from a row of the same type and can be refilled in place.
                switch (getItemViewType(position)) {
                case HEADER:
                    if (convertView == null) {
                        convertView = LayoutInflater.from(SearchActivitySidebar.this).inflate(R.layout.view_caption_list_group, null, false);
                    }

                    if (convertView != null) {
                        TextView text = (TextView) convertView.findViewById(R.id.groupname);
                        text.setText(list.get(position).header);
                    }
                    break;
                case SUGGEST:
                    if (convertView == null) {
                        convertView = LayoutInflater.from(SearchActivitySidebar.this).inflate(R.layout.view_list_item_search, null, false);
                    }

                    if (convertView != null) {
                        TorgTextView text = (TorgTextView) convertView.findViewById(R.id.suggest_text);
                        text.setText(list.get(position).suggest.first);
                        Utils.resizeTextView(text);
                        ImageView image = (ImageView) convertView.findViewById(R.id.image);
                        // The Boolean in the pair picks the icon: construct sets it to true for
                        // saved history and false for server hints.
                        if (list.get(position).suggest.second) {
                            image.setImageResource(R.drawable.history_suggest);
                        } else {
                            image.setImageResource(R.drawable.net_suggest);
                        }
                        // The listener is reattached on every bind, so a recycled row always acts
                        // on the position it currently shows.
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                preferencesService.addSuggestion(list.get(position).suggest.first);
                                Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
                                intent.putExtra("query", list.get(position).suggest.first);
                                startActivity(intent);
                            }
                        });
                    }
                    break;
                case BEST: {
                    if (convertView == null) {
                        convertView = LayoutInflater.from(SearchActivitySidebar.this).inflate(R.layout.view_list_item_results_delivery, null, false);
                    }
                    ResultsAdapter.setBestGoodHolder(convertView);
                    final DeliveryResult result = getItem(position).deliveryResult;
                    ResultsAdapter.fillBestGoodView(preferencesService, convertView, imageCache, result);
                    if (convertView != null) {
                        convertView.setClickable(true);
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ResultsAdapter.onBestGoodClick(v, result, 0);
                            }
                        });
                    }
                }
                break;
                }
                return convertView;
            }

            @Override
            public int getViewTypeCount() {
                // There are three types, HEADER, SUGGEST and BEST, numbered 0 to 2; ListView needs
                // this count to be one more than the largest type.
                return BEST + 1;
            }

            @Override
            public int getItemViewType(int position) {
                final ListItem listItem = getItem(position);
                // The header field wins, then suggest, then deliveryResult. An item with none of
                // them set falls through to HEADER and shows null text.
                if (listItem.header == null) {
                    if (listItem.suggest != null) {
                        return SUGGEST;
                    } else if (listItem.deliveryResult != null) {
                        return BEST;
                    }
                }
                return HEADER;
            }

            @Override
            public int getCount() {
                return list.size();
            }

            public static final int HEADER = 0;
            public static final int SUGGEST = HEADER + 1;
            public static final int BEST = SUGGEST + 1;
        };
        listView.setAdapter(adapter);
    }

    /**
     * Builds rows from up to two saved suggestions whose text starts with the typed text, ignoring
     * case, followed by every server hint in cloud. Example: saved "Phone", "laptop", "photo",
     * "phones" with text "ph" gives "Phone" and "photo"; the loop stops once two have matched, so
     * "phones" is left out. Empty text matches every entry, so the first two saved ones are taken.
     */
    private List<ListItem> construct(String text, List<String> cloud) {
        ArrayList<String> savedSuggestions = preferencesService.getSavedSuggestions();
        ArrayList<Pair<String, Boolean>> suggestions = new ArrayList<Pair<String, Boolean>>();
        for (String suggest : savedSuggestions) {
            if (suggest.toLowerCase().startsWith(text.toLowerCase())) {
                suggestions.add(new Pair<String, Boolean>(suggest, true));
            }

            if (suggestions.size() == 2) {
                break;
            }
        }
        if (cloud != null) {
            for (String suggest : cloud) {
                suggestions.add(new Pair<String, Boolean>(suggest, false));
            }
        }
        savedSuggestions.clear();

        for (Pair<String, Boolean> pair : suggestions) {
            savedSuggestions.add(pair.first);
        }
        List<ListItem> list = new ArrayList<ListItem>();
        // The history header appears only when cloud is null and at least one saved suggestion
        // matched. The empty list that LoadSuggestsTask passes on failure is still non-null, so it
        // gets no header.
        if (cloud != null || suggestions.size() == 0) {

        } else {
            list.add(new ListItem().setHeader("ИСТОРИЯ"));
        }
        for (Pair<String, Boolean> need : suggestions) {
            list.add(new ListItem().setSuggest(need));
        }
        return list;
    }

    /**
     * Shows history matching filter plus the best offers. On the first call bestGoods is still
     * empty when the list is shown; the background fetch fills it and then calls setAdapter again
     * with this same list, now including the offers.
     */
    private void addHistorySuggestions(CharSequence filter) {
        final List<ListItem> list = construct(filter.toString(), null);
        if (bestGoods == null) {
            bestGoods = new ArrayList<ListItem>(10);
            new AsyncTask<Void, Void, List<DeliveryResult>>() {

                @Override
                protected List<DeliveryResult> doInBackground(Void... voids) {
                    BestGoodsServerResponse response = bestGoodsService.performRequest();
                    BestGoodsServerResponse.CustomResponseBody body = null;
                    if (response != null) {
                        body = response.getResponse();
                    }
                    List<DeliveryResult> results = null;
                    if (body != null) {
                        results = body.getResults();
                    }
                    return results;
                }

                @Override
                protected void onPostExecute(@Nullable List<DeliveryResult> results) {
                    // A missing response or body yields null and adds nothing; the header is added
                    // only when at least one result came back.
                    if (results != null) {
                        if (!results.isEmpty()) {
                            bestGoods.add(new ListItem().setHeader("ЛУЧШИЕ ПРЕДЛОЖЕНИЯ"));
                        }
                        for (final DeliveryResult result : results) {
                            bestGoods.add(new ListItem().setBest(result));
                        }
                    }
                    list.addAll(bestGoods);
                    setAdapter(list);
                }
            }.execute();
        } else {
            list.addAll(bestGoods);
        }
        // Shows history at once, without waiting for the best-offer fetch.
        setAdapter(list);
        searchEditText.setMinLines(1);
        searchEditText.setMaxLines(2);
        // The drop-down belongs to searchEditText's own adapter, not to the list view. It is shown
        // only when that adapter has items and the box is on screen, and any exception from
        // showDropDown is ignored.
        if (searchEditText.getAdapter() != null && searchEditText.getAdapter().getCount() != 0) {
            try {
                if (searchEditText.isShown()) {
                    searchEditText.showDropDown();
                }
            } catch (Exception e) {

            }
        }
    }

    private class LoadSuggestsTask extends AsyncTask<Void, Void, List<String>> {

        private String inputText;

        public LoadSuggestsTask(String inputText) {
            this.inputText = inputText;
        }

        /**
         * A task cancelled offline or while another one runs never reaches onPostExecute, so it
         * leaves suggestsBusy as it found it.
         */
        @Override
        protected void onPreExecute() {
            if (!Utils.isOnline(SearchActivitySidebar.this)) {
                cancel(true);
                return;
            }

            if (suggestsBusy) {
                cancel(true);
                return;
            }

            suggestsBusy = true;
        }

        @Override
        protected List<String> doInBackground(Void... voids) {
            // Runs off the main thread. A missing response or response body becomes null, which
            // onPostExecute turns into an empty list.
            SearchHintsServerResponse response = searchHintsService.performSearchHintsRequest(inputText);
            if (response != null && response.getResponse() != null) {
                return response.getResponse().getSuggests();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<String> result) {
            if (result == null) {
                result = new ArrayList<String>(0);
            }
            // When Utils.isNullOrEmpty holds for the text, the history and best-offer view is
            // shown instead of hint rows, so clearing the box restores the initial list.
            if (Utils.isNullOrEmpty(inputText)) {
                addHistorySuggestions(inputText);
                suggestsBusy = false;
            } else {
                // With text, the list holds the history matches followed by the server hints, with
                // no header.
                List<ListItem> list = construct(inputText, result);
                setAdapter(list);
                ((ArrayAdapter)listView.getAdapter()).notifyDataSetChanged();
                suggestsBusy = false;
            }
        }
    }

    /**
     * One list row, with one of its three fields expected to be set. getItemViewType picks the
     * layout by checking header, then suggest, then deliveryResult. The setters return this so
     * that a row can be created and filled in one expression.
     */
    private class ListItem {
        String header;
        Pair<String, Boolean> suggest;
        DeliveryResult deliveryResult;

        ListItem setHeader(String header) {
            this.header = header;
            return this;
        }

        ListItem setSuggest(Pair<String, Boolean> suggest) {
            this.suggest = suggest;
            return this;
        }

        ListItem setBest(DeliveryResult deliveryResult) {
            this.deliveryResult = deliveryResult;
            return this;
        }
    }

}
