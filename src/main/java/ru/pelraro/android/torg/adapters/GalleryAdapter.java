/*
 * Pager adapter whose pages show either a remote image, given as a URL string, or a drawable given
 * as a resource id. bindView resets each page and shows a spinner while a URL loads. A tag check
 * stops a late image callback from touching a page that was rebound. For a resource image it
 * measures the page and reports a height scaled to the display width to OnLayoutDetectedListener.
 * The cache and preferences services come from RoboGuice, and taps are forwarded to an
 * AdapterView.OnItemClickListener.
 */
package ru.pelraro.android.torg.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.inject.Inject;

import java.util.List;

import roboguice.RoboGuice;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.service.IImageCache;
import ru.pelraro.android.torg.service.PreferencesService;

public class GalleryAdapter<T> extends ViewPagerAdapter<T> {
    /**
     * Page index at which the push_update view may be shown.
     */
    private static final int HOROSCOPE_POSITION = 0;
    private AdapterView.OnItemClickListener onClickListener;
    @Inject
    private IImageCache imageCache;
    @Inject
    private PreferencesService preferencesService;
    private ImageView.ScaleType scaleType;
    private OnLayoutDetectedListener onLayoutDetectedListener;
    private boolean isFullScreenGallery = false;

    public GalleryAdapter(Context context, List<T> items) {
        super(items);
        // Members are injected only when a context is given; otherwise imageCache and
        // preferencesService stay null, and bindView uses both.
        if (context != null) {
            RoboGuice.getInjector(context).injectMembersWithoutViews(this);
        }
    }

    public Bitmap getItemImage(int position) {
        // Reads the bitmap of a page already held in views; this needs that page to exist and its
        // drawable to be a BitmapDrawable.
        View container = views.get(position);
        ImageView imageView = (ImageView) container.findViewById(R.id.image);

        BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
        return bitmapDrawable.getBitmap();
    }

    public boolean isFullScreenGallery() {
        return isFullScreenGallery;
    }

    public void setFullScreenGallery(boolean isFullScreenGallery) {
        this.isFullScreenGallery = isFullScreenGallery;
    }

    @Override
    protected void bindView(final View view, final int position, T item) {
        if (isFullScreenGallery) {
            // Full-screen pages get a black background.
            view.setBackgroundColor(Color.BLACK);
        }
        final ImageView imageView = (ImageView) view.findViewById(R.id.image);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        // The position tag lets the load callback check that the page was not rebound in the
        // meantime.
        imageView.setTag(position);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    // A tap is forwarded with a null parent and an id of 0; only the view and the
                    // position carry meaning.
                    onClickListener.onItemClick(null, imageView, position, 0);
                }
            }
        });
        // The spinner shows and the old image is cleared first, so a reused page never shows a
        // previous item's picture.
        progressBar.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(null);
        // push_update shows only on page HOROSCOPE_POSITION, and only when the preferences report
        // a pending push update; every other page hides it.
        if (preferencesService.isPushUpdateExists() && position == HOROSCOPE_POSITION) {
            view.findViewById(R.id.push_update).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.push_update).setVisibility(View.GONE);
        }
        if (item != null) {
            if (item instanceof String) {
                if (scaleType != null) {
                    imageView.setScaleType(scaleType);
                }
                imageCache.loadBitmap((String) getItem(position), imageView, new IImageCache.ImageCallback() {
                    @Override
                    public void onImageLoaded(final Drawable image, final String url) {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                // The callback may arrive after the page was bound again; the
                                // spinner is hidden only when the page still shows this position
                                // and the url matches its item.
                                if (Integer.valueOf(position).equals(imageView.getTag()) && getItem(position).equals(url)) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                });
                // For URL images the page is measured and then set to fill its parent in both
                // directions.
                view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            } else if (item instanceof Integer) {
                if (scaleType != null) {
                    imageView.setScaleType(scaleType);
                }
                // For resource ids the image is set right away, so it can be measured here.
                imageView.setImageResource((Integer) getItem(position));
                view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int height = view.getMeasuredHeight();
                int width = view.getMeasuredWidth();
                int dispWidth = imageView.getResources().getDisplayMetrics().widthPixels;
                // The measured aspect ratio is scaled to the screen width: a page measured at 300
                // wide and 200 high on a 1080-pixel display gives 200/300 × 1080 = 720.
                int desiredHeight = (int) (((double) height / (double) width) * dispWidth);
                // A negative height is MATCH_PARENT or WRAP_CONTENT, not a fixed size. Only then,
                // outside full screen and with a listener set, is the computed size reported and
                // applied to the image view.
                if (onLayoutDetectedListener != null && view.getLayoutParams().height < 0 && !isFullScreenGallery) {
                    onLayoutDetectedListener.onLayoutDetected(ViewGroup.LayoutParams.MATCH_PARENT, desiredHeight);
                    imageView.getLayoutParams().height = desiredHeight;
                    imageView.getLayoutParams().width = dispWidth;
                }
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_fragment_page_gallery;
    }

    public void setScaleType(ImageView.ScaleType type) {
        scaleType = type;
    }

    public void setOnClickListener(AdapterView.OnItemClickListener listener) {
        onClickListener = listener;
    }

    public interface OnLayoutDetectedListener {
        void onLayoutDetected(int width, int height);
    }

    public void setOnLayoutDetectedListener(OnLayoutDetectedListener listener) {
        this.onLayoutDetectedListener = listener;
    }
}
