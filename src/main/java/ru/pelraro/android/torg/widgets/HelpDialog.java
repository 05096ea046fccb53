/*
 * Shows the help screens as an activity: four help images in a GalleryPager with dots but no
 * arrows. The next button moves one page forward and closes the activity once the last page is
 * reached; the close text closes it at any time. Each view is wired only when the layout contains
 * it.
 */
package ru.pelraro.android.torg.widgets;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import roboguice.activity.RoboActivity;

import ru.pelraro.android.torg.R;

public class HelpDialog extends RoboActivity {

	private GalleryPager galleryPager;
	private TextView closeText;
	private Button nextPageButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_dialog);
		
		galleryPager = (GalleryPager) findViewById(R.id.galleryPager);
		closeText = (TextView) findViewById(R.id.closeText);
		nextPageButton = (Button) findViewById(R.id.nextButton);
		
		if (galleryPager != null) {
			ArrayList<Integer> pics = new ArrayList<Integer>(Arrays.asList( 
					R.drawable.help_1,
					R.drawable.help_4,
					R.drawable.help_5,
					R.drawable.help_6
					));
			// The true flag marks the adapter as a full-screen gallery.
			galleryPager.setItems(pics, ImageView.ScaleType.FIT_CENTER, true);
			galleryPager.setShowDots(true);
			galleryPager.setArrowsShowed(false);
		}
		
		if (nextPageButton != null) {
			nextPageButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// switchToNextPage returns false only on the last page, so pressing next there
					// ends the help.
					if (!galleryPager.switchToNextPage()){
						finish();
					}
				}
			});
		}
		
		if (closeText != null) {
			closeText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}		
	}
}
