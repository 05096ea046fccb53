/*
 * City picker that lists cities from the local database through CitiesAdapter and returns the
 * choice to the caller as an activity result. Each change of the search text starts a
 * LoadSuggestsTask, which cancels the previous task. It builds a new adapter filtered by a
 * city-name prefix on a background thread and swaps it into the list. Picking a city stores its id
 * through preferencesService and returns city, country and region with "by_user" true. The close
 * button returns RESULT_OK with "by_user" false and no city.
 */
package ru.pelraro.android.torg.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.springframework.util.StringUtils;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.adapters.CitiesAdapter;
import ru.pelraro.android.torg.dao.CityEntity;
import ru.pelraro.android.torg.dao.DbHelper;

public class SelectCityActivity extends AbstractAsyncActivity<Void> {
    private ListView listView;
    ProgressBar progressBar;
    AutoCompleteTextView searchEditText;
    private View captionContainer;
    /**
     * Text of the last search started; repeated notifications with the same text start no new
     * task.
     */
    private String lastSearchText;
    /**
     * The most recently created task. Each new task cancels it in its constructor, so only the
     * latest query updates the list.
     */
    private LoadSuggestsTask loadSuggestsTask;

    @Override
    protected void initViews() {
        setContentView(R.layout.layout_activity_select_city);
        listView = (ListView) findViewById(R.id.list_view);
        captionContainer = findViewById(R.id.caption_container);
        captionText = (TextView)findViewById(R.id.caption_text);
        captionText.setText("Выбор города");
    }

    @Override
    public View getViewContainer() {
        // These three return null, so this screen supplies no container, hider or caption view to
        // the base class.
        return null;
    }

    @Override
    public View getViewHidder() {
        return null;
    }

    @Override
    protected View getViewCaption() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        View buttonContainer = findViewById(R.id.close);
        buttonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Closing still reports RESULT_OK; callers tell it apart from a real pick by
                // "by_user" being false and by the missing city extras.
                intent.putExtra("by_user", false);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        CitiesAdapter adapter = new CitiesAdapter(DbHelper.getInstance(this).getCityEntityDao());
        adapter.getCount();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item comes from whichever adapter is current, which after a search is the
                // filtered one set by LoadSuggestsTask.
                CityEntity entity = (CityEntity) listView.getAdapter().getItem(i);
                Intent intent = new Intent();
                intent.putExtra("by_user", true);
                intent.putExtra("city", entity.getCity());
                intent.putExtra("country", entity.getCountry());
                intent.putExtra("region", entity.getRegion());
                preferencesService.setCityId(entity.getCityId());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        searchEditText = (AutoCompleteTextView) findViewById(R.id.search_text_box);
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The search action only hides the keyboard, because filtering already happens as
                // the text changes.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (lastSearchText == null || !lastSearchText.equals(charSequence.toString())) {
                    lastSearchText = charSequence.toString();
                    new LoadSuggestsTask(lastSearchText).execute();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public Void performLoaderOperation(Bundle args) {
        return null;
    }

    @Override
    public boolean loaderPreExecute() {
        // No data goes through the base loader here; the list comes from the DAO-backed adapter
        // and LoadSuggestsTask instead.
        return false;
    }

    @Override
    public void retrieveParams(Intent intent) {

    }

    private class LoadSuggestsTask extends AsyncTask<Void, Void, CitiesAdapter> {

        private String inputText;

        public LoadSuggestsTask(String inputText) {
            // Runs on the thread that creates the task, here the main thread inside onTextChanged.
            // Cancelling the previous task stops its onPostExecute, so an older, slower query
            // cannot replace a newer result.
            if (loadSuggestsTask != null) {
                loadSuggestsTask.cancel(true);
            }
            loadSuggestsTask = this;
            // A null text cancels the task at once, though inputText is still stored.
            if (inputText == null) {
                cancel(true);
            }
            this.inputText = inputText;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        @Override
        protected CitiesAdapter doInBackground(Void... voids) {
            CitiesAdapter adapter = new CitiesAdapter(DbHelper.getInstance(getApplicationContext()).getCityEntityDao());
            // Appends "%" and lowercases the text, then capitalizes the first letter before
            // setting the pattern on the cursor's "city" column: "pARis" becomes "paris%" and then
            // "Paris%". Empty text becomes just "%".
            String searchText = inputText + "%";
            searchText = StringUtils.capitalize(searchText.toLowerCase());
            adapter.getCursor().setLike("city", searchText);
            return adapter;
        }

        @Override
        protected void onPostExecute(CitiesAdapter adapter) {
            // Runs only for a task that was not cancelled; it hides the progress bar shown in
            // onPreExecute and makes the list visible again.
            progressBar.setVisibility(View.GONE);
            listView.setAdapter(adapter);
            adapter.getCount();
            ((CitiesAdapter)listView.getAdapter()).notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
        }
    }
}
