/*
 * Collects the user's gender and birth date for a horoscope, storing both through
 * preferencesService, and then opens HoroscopeResultsActivity. When a birthday is already stored
 * and the intent asks for results, onCreate skips the form and goes straight to the results
 * screen. The image's selected state stands for female and is kept in step with the two gender
 * labels and the stored flag. The birthday is stored as a string of seconds since the epoch and is
 * converted to and from milliseconds for Calendar. The loader methods do no work.
 */
package ru.pelraro.android.torg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;

import java.util.Calendar;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.widgets.TorgTextView;
import ru.pelraro.ecommerce.mobile.SpyMonitor;

public class HoroscopeActivity extends AbstractAsyncActivity<Void> {

    private TorgTextView selectMale;
    private TorgTextView selectFemale;
    private ImageView horoscopeImage;
    private DatePicker datePicker;
    private Button horoscopeReady;
    private View captionContainer;
    private View closeButton;

    @Override
    public View getViewHidder() {
        return null;
    }

    @Override
    protected View getViewCaption() {
        return captionContainer;
    }

    @Override
    public View getViewContainer() {
        return null;
    }

    /**
     * A null value is ignored, so the previously stored birthday is kept.
     */
    public void setBirthDate(String birthDate) {
        if (birthDate != null) {
            preferencesService.setBirthday(birthDate);
        }
    }

    public boolean isMale() {
        return preferencesService.getMale();
    }

    public void setMale(boolean male) {
        preferencesService.setMale(male);
    }

    /**
     * The close button just finishes this screen without saving the date picker's value.
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.layout_activity_horoscope);
        selectMale = (TorgTextView) findViewById(R.id.select_male);
        selectFemale = (TorgTextView) findViewById(R.id.select_female);
        horoscopeImage = (ImageView) findViewById(R.id.horoscope_image);
        datePicker = (DatePicker) findViewById(R.id.horoscope_date);
        horoscopeReady = (Button) findViewById(R.id.horoscope_ready);
        captionContainer = findViewById(R.id.caption_container);
        closeButton = findViewById(R.id.close);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void retrieveParams(Intent intent) {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to false, so the form is shown unless the caller explicitly requests results.
        boolean showResultsImmediately = getIntent().getBooleanExtra("showResults", false);

        captionText.setText(R.string.horoscope_caption);
        // Selected means female, so the image starts in the state matching the stored gender.
        horoscopeImage.setSelected(!preferencesService.getMale());

        Long birthDay = null;
        String birthdayStr = preferencesService.getBirthday();
        if (birthdayStr != null) {
            // Long.valueOf throws NumberFormatException if the stored string is not numeric.
            birthDay = Long.valueOf(preferencesService.getBirthday());
        }

        if (birthDay != null) {
            Calendar calendar = Calendar.getInstance();
            // The stored value is in seconds, for example "86400" becomes 86,400,000 ms before the
            // picker is set from it.
            calendar.setTimeInMillis(birthDay * 1000);
            datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }

        // without a stored birthday, or when results aren't requested, show the settings form
        if (birthDay == null || !showResultsImmediately) {
            SpyMonitor.logEvent("HoroSettings");

            horoscopeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the image flips the gender, then clicks the matching label so the
                    // label colours and stored flag follow the new state.
                    horoscopeImage.setSelected(!horoscopeImage.isSelected());
                    if (horoscopeImage.isSelected()){
                        selectFemale.performClick();
                    } else {
                        selectMale.performClick();
                    }
                    // Selected means female, so male is stored as the inverse.
                    setMale(!horoscopeImage.isSelected());
                }
            });

            selectMale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    horoscopeImage.setSelected(false);
                    setMale(true);

                    selectMale.setTextColor(getResources().getColor(R.color.white));
                    selectFemale.setTextColor(getResources().getColor(R.color.secondary));
                }
            });

            selectFemale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    horoscopeImage.setSelected(true);
                    setMale(false);

                    selectFemale.setTextColor(getResources().getColor(R.color.white));
                    selectMale.setTextColor(getResources().getColor(R.color.light_grey));
                }
            });
            horoscopeReady.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Intent intent = new Intent(getApplicationContext(), HoroscopeResultsActivity.class);
                    Calendar calendar = Calendar.getInstance();

                    SpyMonitor.logEvent("HoroView");


                    // Only year, month and day are set; the other fields keep the current time,
                    // which then carries into the stored seconds.
                    calendar.set(
                            datePicker.getYear(),
                            datePicker.getMonth(),
                            datePicker.getDayOfMonth()
                    );

                    // Dividing by 1000 stores seconds, matching the multiplication by 1000 when
                    // the birthday is read back in onCreate.
                    setBirthDate(String.valueOf(calendar.getTimeInMillis() / 1000));
                    startActivity(intent);
                    // Finishing removes the form, so back from the results does not return here.
                    finish();
                }
            });
        } else {
            // Direct path: a stored birthday plus the "showResults" request opens the results
            // without showing the form.
            SpyMonitor.logEvent("HoroView");
            Intent intent = new Intent(getApplicationContext(), HoroscopeResultsActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Returns null; the screen keeps its data in preferencesService and loads nothing in the
     * background.
     */
    @Override
    public Void performLoaderOperation(Bundle args) {
        return null;
    }

    @Override
    public boolean loaderPreExecute() {
        return true;
    }

    @Override
    public void onLoadFinished(Loader<Void> loader, Void result) {
        super.onLoadFinished(loader, result);
    }
}
