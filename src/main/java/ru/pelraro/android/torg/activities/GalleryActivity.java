/*
 * Shows a full-screen pager of images whose URLs arrive in the launching intent, opening at the
 * requested picture and keeping a "position of total" caption in step as pages change. The pager
 * is excluded from sidebar swipes while the screen is resumed, so horizontal drags page through
 * images. The loader does no work and only checks connectivity beforehand. On back, the current
 * picture index is returned to the caller as the activity result.
 */
package ru.pelraro.android.torg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.utils.Utils;
import ru.pelraro.android.torg.widgets.GalleryPager;
import ru.pelraro.android.torg.widgets.TorgTextView;

public class GalleryActivity extends AbstractSidebarActivity<Void>{
    private GalleryPager galleryPager;
    private View captionContainer;
    private TextView cardName;
    /**
     * Must be non-null: retrieveParams calls size() on it.
     */
    private ArrayList<String> urls;
    private View viewContainer;
    private View viewHidder;

    @Override
    protected void initViews() {
        setContentView(R.layout.layout_activity_gallery);
        galleryPager = (GalleryPager) findViewById(R.id.card_images);
        viewContainer = findViewById(R.id.view_container);
        viewHidder = findViewById(R.id.view_hidder);
        cardName = (TextView) findViewById(R.id.card_name);
        captionContainer = findViewById(R.id.caption_container);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init loader
        getSupportLoaderManager().initLoader(0, null, this).forceLoad();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered on resume so swipes on the pager page through images instead of opening the
        // sidebar.
        sidebar.addIgnoreSlidingView(galleryPager);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Undoes the onResume registration when the screen is no longer visible.
        sidebar.removeIgnoredSlidingView(galleryPager);
    }

    @Override
    public View getViewContainer() {
        return viewContainer;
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
    public Void performLoaderOperation(Bundle args) {
        return null;
    }

    @Override
    public boolean loaderPreExecute() {
        // Offline, the toast is shown and false is returned, which tells the base class not to run
        // the load.
        if (!Utils.isOnline(this)){
            informer.showToast(R.string.offline_error);
            return false;
        }
        return true;
    }

    @Override
    public void onLoadFinished(Loader<Void> loader, Void result) {
        super.onLoadFinished(loader, result);
    }

    @Override
    public void retrieveParams(Intent intent) {
        urls = intent.getStringArrayListExtra("urls");
        cardName.setText(intent.getStringExtra("name"));

        // The caption starts at page 1 out of the number of URLs, for example "1 … 4" for four
        // images, with the localized "from" word between.
        captionText.setText("1 " + getString(R.string.from) + " " + urls.size());
        Utils.resizeTextView((TorgTextView) cardName);

        // Defaults to the first image (index 0) when the caller passes no position.
        int pictureNumber = intent.getIntExtra("picture_number", 0);

        galleryPager.setItems((List) urls, (AdapterView.OnItemClickListener) null);
        galleryPager.setArrowsShowed(false);
        // false jumps straight to the page without the scroll animation.
        galleryPager.setCurrentItem(pictureNumber, false);

        galleryPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so selecting page 2 of 5 URLs shows 3 before the
                // separator and 5 after it.
                captionText.setText((position + 1) + " \u0438\u0437 " + urls.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The caller receives the index it can pass back in as "picture_number" to reopen the
        // gallery at the same image.
        Intent intent = new Intent();
        intent.putExtra("picture_number", galleryPager.getCurrentItem());
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
