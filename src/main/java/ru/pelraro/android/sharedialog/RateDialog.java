/*
 * Shows a rate-this-app prompt once an app has either counted enough events or kept a timer
 * running long enough, then lets the user pick a star rating. One instance, obtained through rate,
 * keeps the button string ids, limits and dialog widgets, while the event count, enabled flag,
 * passed time and last seen version live in the app's private preferences. The event count limit
 * and dialog text come from a shared strings object that a background asset task loads and reports
 * back through stringsLoaded. A rating of four or more opens the store page; three or fewer
 * reveals title and comment fields whose content is sent to a review service on a background
 * thread.
 */
package ru.pelraro.android.sharedialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import ru.pelraro.android.sharedialog.network.Location;
import ru.pelraro.android.sharedialog.network.RateApi;
import ru.pelraro.android.sharedialog.network.RateRequest;

public class RateDialog implements GetStringFromAssetsTask.GetStringDataListener {
	public static boolean IS_TEST_REVIEW = false;
	/**
	 * Single shared instance, created lazily by rate and reused by every later call.
	 */
	private static RateDialog self;
	/**
	 * Number of events before the prompt fires; it stays 0, which blocks event-driven showing,
	 * until strings load.
	 */
	private int eventCountLimit;
	/**
	 * Milliseconds the event timer must run, summed over start and stop cycles, before the prompt
	 * shows.
	 */
	private long eventTimerLimit;
	private String question = "";
	private int yesResId;
	private int noResId;
	private int laterResId;
	private int clientCodeId;

	private String serverJson = "";

	private boolean isShowing = false;
	private boolean isAfterPositiveButtonClick = false;
	/**
	 * True while the review text container is expanded; cancel and dismiss reset it.
	 */
	private boolean expand = false;
	private RatingBar ratingBar;
	private EditText rateTitle;
	private EditText rateComment;
	private View editReviewTextContainer;
	/**
	 * Whole-star rating last chosen in the chooser, truncated from the bar's float value.
	 */
	private int currentRate;
	/**
	 * Set when showing was put off until strings reload; the Activity stringsLoaded callback then
	 * shows the dialog.
	 */
	private boolean isNeedShow = false;
	private boolean isNeedUpdate = true;
	private Timer timer;
	/**
	 * Wall-clock time when the current timer run began, used by stopEventTimer to add the elapsed
	 * time.
	 */
	private long startTime;
	private Button sendReviewPositiveButton;
	/**
	 * Bound to the looper of the thread that constructs the instance; dialogs are posted through
	 * it, so timer callbacks, which run on the Timer's own thread, do not build views there.
	 */
	private Handler handler = new Handler();
	private String uid;
	/**
	 * -1 means no location; sendReview attaches a location only when both coordinates are
	 * non-negative.
	 */
	private double latitude = -1;
	private double longitude = -1;

	private RateDialog() {

	}

	/**
	 * Returns the singleton after refreshing it for the given context. On first run or a version
	 * change, the enabled flag is restored and the count cleared, so a user who declined earlier
	 * is asked again after an update. If strings are not loaded yet, the instance registers for
	 * the load result and starts the task only when none has begun; otherwise it copies the limit
	 * and text at once while an update is still marked as needed.
	 */
	public static RateDialog rate(Context context, String serverJson) {
		if (self == null) {
			self = new RateDialog();
		}
		if (self.isNewApplicationVersion(context)) {
			self.setEventEnabled(context, true);
			self.setEventCount(context, 0);
		}

		self.serverJson = serverJson;
		if (StringsObjectKeeper.stringsObject == null) {
			// Listens to a load that another dialog already started, too.
			GetStringFromAssetsTask.addGetStringDataListener(self);
			if (!GetStringFromAssetsTask.IS_STARTED) {
				GetStringFromAssetsTask.IS_STARTED = true;
				// The argument's static type is Context, so the Context overload is chosen even
				// when an Activity is passed in.
				startGetStringsTask(context, serverJson);
			}
		} else if (self.isNeedUpdate) {
			self.stringsLoaded(context);
		}
		return self;
	}

	/**
	 * The Activity overload stores the caller in the task data's activity field, the Context
	 * overload in its context field; each task gets only one of them.
	 */
	private static void startGetStringsTask(Activity context, String serverJson) {
		GetStringFromAssetsTask task = new GetStringFromAssetsTask();
		GetStringFromAssetsTask.GetStringTaskData data = task.getDataObjectInstance();
		data.activity = context;
		data.serverJson = serverJson;
		task.execute(data);
	}

	private static void startGetStringsTask(Context context, String serverJson) {
		GetStringFromAssetsTask task = new GetStringFromAssetsTask();
		GetStringFromAssetsTask.GetStringTaskData data = task.getDataObjectInstance();
		data.context = context;
		data.serverJson = serverJson;
		task.execute(data);
	}

	public boolean isShowing() {
		return isShowing;
	}

	/**
	 * Counts one event in preferences when events are enabled and may show the prompt. Example:
	 * with a limit of 5 and a stored count of 4, this call stores 5, then checkEventCount resets
	 * it to 0 and shows the dialog.
	 */
	public void event(final Activity context) {
		if (isEventEnabled(context)) {
			int eventCount = getEventCount(context);
			eventCount++;
			setEventCount(context, eventCount);
			checkEventCount(context);
		}
	}

	public void setLocation(double longitude, double latitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	private void checkEventCount(final Activity context) {
		int event = getEventCount(context);
		// A count already past the limit, for instance when the limit shrinks after new strings
		// load, fires too; a limit of 0 means the strings have not loaded yet.
		if (eventCountLimit > 0 && event >= eventCountLimit) {
			setEventCount(context, 0);
			showDialog(context);
		}
	}

	/**
	 * This method shows rate dialog.
	 * You should only use it in order to force display rate dialog.
	 */
	public void forceShowDialogAndResetCount(final Activity context) {
		// Shows directly, skipping both the count check and the enabled flag.
		showDialog(context);
	}


	/**
	 * Resets event count and passed time and restarts timer.
	 */
	public void reset(Activity context) {
		// The timer is cancelled before passed time is cleared so the old task cannot fire
		// afterwards; startEventTimer then schedules the full limit, but only if events are still
		// enabled.
		setEventCount(context, 0);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		setPassedTime(context, 0);
		startEventTimer(context);
	}

	/**
	 * If loaded strings carry no question and an update is still allowed, showing is postponed:
	 * the instance registers for the next load and reloads, and the Activity stringsLoaded
	 * callback calls back here. Otherwise the three-button prompt is built on the handler's
	 * thread.
	 */
	private void showDialog(final Activity context) {
		if (StringsObjectKeeper.stringsObject != null) {
			question = StringsObjectKeeper.stringsObject.getRateDialogData().getDialogText();
			if ((question == null || question.equals("")) && isNeedUpdate) {
				isNeedShow = true;
				GetStringFromAssetsTask.addGetStringDataListener(this);
				startGetStringsTask(context, serverJson);
				return;
			}
		}
		// Set before posting, so isShowing already reports true while the dialog is still queued.
		isShowing = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				StyleableDialog dialog = new StyleableDialog(context, R.style.AnimationDialog);
				dialog.setOnCancelListener(onCancelListener);
				dialog.setOnDismissListener(onDismissListener);
				dialog.setMessage(question);
				dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(yesResId), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Yes leads to the star chooser, built with the dialog's own context.
						showRateChooser(((AlertDialog) dialog).getContext());
					}
				});
				dialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(laterResId), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isShowing = false;
					}
				});
				dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(noResId), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// No persists a disabled flag, which stops both counting and timer starts
						// until rate sees a new app version.
						setEventEnabled(((AlertDialog) dialog).getContext(), false);
						isShowing = false;
					}
				});
				dialog.setCancelable(true);
				dialog.show();
			}
		});

	}


	/**
	 * Inflates the chooser and keeps references to the text fields for the watchers and the send
	 * handler, then builds the dialog on the handler's thread.
	 */
	private void showRateChooser(Context context) {
		final StyleableDialog dialog = new StyleableDialog(context, R.style.AnimationDialog);
		final View chooseView = getRateChooseView(context, dialog);
		editReviewTextContainer = chooseView.findViewById(R.id.editTextContainer);
		rateTitle = (EditText) chooseView.findViewById(R.id.rateTitle);
		rateComment = (EditText) chooseView.findViewById(R.id.rateComment);
		setTextWatchersForTextFields();
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Below Honeycomb the heading in the layout is hidden and a title view built in
				// code takes its place.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					chooseView.findViewById(R.id.rate_app).setVisibility(View.GONE);
					dialog.setCustomTitle(createCustomTitle(context));
				}
				dialog.setOnCancelListener(onCancelListener);
				dialog.setOnDismissListener(onDismissListener);
				dialog.setView(chooseView);
				dialog.setCancelable(true);
				dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel_rate), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.send_rate), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				// The positive button's real handler is attached here because getButton returns
				// the button only once the dialog has been shown.
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {

					@Override
					public void onShow(final DialogInterface dialogInterface) {
						Button buttonPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
						buttonPositive.setEnabled(false);
						// Kept in a field so the rating listener and the text watchers can toggle
						// it.
						sendReviewPositiveButton = buttonPositive;
						sendReviewPositiveButton.setEnabled(false);
						// Replacing the button's own listener means a click no longer closes the
						// dialog by itself; each branch dismisses it explicitly.
						buttonPositive.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Three stars or fewer submits the typed review and turns the
								// prompt off for good; higher ratings go to the store instead.
								if (currentRate <= 3) {
									sendReview(currentRate, rateTitle.getText().toString(), rateComment.getText().toString(), context);
									setEventEnabled(context, false);
									dialog.dismiss();
								} else {
									dialog.dismiss();
									openAndroidMarket(context);
								}
							}
						});
					}
				});

				dialog.show();
			}
		});
	}

	/**
	 * Send is enabled only when both title and comment hold text and the bar has stars; emptying
	 * either field disables it, while other edits leave its state as it is.
	 */
	private void setTextWatchersForTextFields() {
		rateComment.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0 && rateTitle.getText().length() > 0 && ratingBar.getNumStars() > 0)
					sendReviewPositiveButton.setEnabled(true);
				else if (s.length() == 0) sendReviewPositiveButton.setEnabled(false);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		rateTitle.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0 && rateComment.getText().length() > 0 && ratingBar.getNumStars() > 0)
					sendReviewPositiveButton.setEnabled(true);
				else if (s.length() == 0) sendReviewPositiveButton.setEnabled(false);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private TextView createCustomTitle(Context context) {
		TextView textView = new TextView(context);
		textView.setText(context.getString(R.string.rate_app));
		textView.setBackgroundColor(Color.DKGRAY);
		textView.setPadding(10, 10, 10, 10);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(16.0f);

		return textView;
	}

	/**
	 * Tries the store app's market scheme first; if no activity can handle it, the same package
	 * page opens through the web URL.
	 */
	private void openAndroidMarket(Context context) {

		String appName = context.getPackageName();

		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
		} catch (ActivityNotFoundException anfe) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
		}
	}

	/**
	 * Builds and posts the review on a background thread. Example: rating 2 with coordinates set
	 * through setLocation adds a location to the header; with the defaults of -1 the location is
	 * left out.
	 */
	private void sendReview(final int rating, final String title, final String comment, final Context context) {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// The client id is read or created first so that the header below carries it.
				initUid(context);
				RateRequest request = new RateRequest();
				RateRequest.Request requestField = request.getRequestInstance();
				requestField.setOpinion(comment);
				requestField.setSubject(title);
				requestField.setRate(rating);
				requestField.setApplicationId(context.getPackageName());
				RateRequest.Header requestHeader = request.getHeaderInstance();
				if (longitude >= 0 && latitude >= 0) {
					requestHeader.setLocation(new Location(longitude, latitude));
				}
				requestHeader.setPlatform(context.getString(R.string.platform));
				requestHeader.setClientId(uid);
				requestHeader.setClientVersion(getApplicationVersion(context));
				requestHeader.setClientCode(context.getString(clientCodeId));

				request.setHeader(requestHeader);
				request.setRequest(requestField);
				RateApi rateApi = new RateApi();
				rateApi.sendReview(request, context);
				return null;
			}
		};

		task.execute();
	}

	/**
	 * Returns an empty string when the package info cannot be found.
	 */
	private String getApplicationVersion(Context context) {
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

		}
		return version;

	}

	/**
	 * Reads the stored client id, passing a fresh random UUID as the default. If the result equals
	 * that fresh value, nothing was stored yet, so it is written, and later calls return the same
	 * id.
	 */
	private void initUid(Context context) {
		UUID uid = UUID.randomUUID();
		SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		this.uid = sharedPreferences.getString(Constants.UID, uid.toString());
		if (this.uid.equals(uid.toString())) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(Constants.UID, this.uid);
			editor.commit();
		}
	}

	/**
	 * Compares the stored version with the current one, then stores the current one on every call,
	 * so a second call with the same version returns false. Differing first two characters count
	 * as new; otherwise any inequality does. Example: stored "1.4.2" against current "2.0.0"
	 * compares "1." with "2.", giving true; on first run the default "-1" is too short for the
	 * prefix test and differs from the current name, so the result is also true.
	 */
	private boolean isNewApplicationVersion(Context context) {
		boolean isNewVersion = true;
		String newVersion = "";
		try {
			newVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String oldVersion = getPreferences(context).getString("RateDialogAppVersion", "-1");
		getEditor(context).putString("RateDialogAppVersion", newVersion).commit();
		if (newVersion.length() >= 3 && oldVersion.length() >= 3) {
			if (!newVersion.substring(0, 2).equals(oldVersion.substring(0, 2))) {
				return true;
			}
		}
		if (oldVersion.equals(newVersion)) {
			isNewVersion = false;
		}
		return isNewVersion;
	}

	/**
	 * Inflates the chooser layout and wires the rating bar, which drives the send button, the
	 * review fields and the store shortcut.
	 */
	private View getRateChooseView(Context context, final StyleableDialog dialog) {
		View chooseView = LayoutInflater.from(context).inflate(R.layout.layout_rate_dialog, null);
		final View editContainer = chooseView.findViewById(R.id.editTextContainer);
		ratingBar = (RatingBar) chooseView.findViewById(R.id.ratingBar);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// Truncates to whole stars, so 3.5 counts as 3.
				currentRate = (int) rating;
				if ((int) rating == 0) {
					sendReviewPositiveButton.setEnabled(false);
				} else if ((int) rating > 0 && rateComment != null && rateTitle != null && rateComment.getText().length() > 0 && rateTitle.getText().length() > 0) {
					sendReviewPositiveButton.setEnabled(true);
				}
				// One to three stars open the review fields; the expand flag keeps repeated
				// changes from restarting the animation.
				if ((int) rating > 0 && (int) rating <= 3 && !expand) {
					expand(editReviewTextContainer);
				}
				if (expand && rating >= 4) {
					collapse(editContainer);
					sendReviewPositiveButton.setEnabled(true);
				}
				// Four or more stars skip the review, close the chooser and go straight to the
				// store page.
				if (rating >= 4) {
					dialog.dismiss();
					openAndroidMarket(context);
				}
			}
		});
		return chooseView;
	}

	/**
	 * Measures the view's natural height, starts it at 0 and grows it on each frame; the last
	 * frame switches to WRAP_CONTENT so later content changes still size the view.
	 */
	public void expand(final View v) {
		v.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		final int targetHeight = v.getMeasuredHeight();
		v.getLayoutParams().height = 0;
		v.setVisibility(View.VISIBLE);

		v.setDrawingCacheEnabled(true);

		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				v.getLayoutParams().height = interpolatedTime == 1
						? LinearLayout.LayoutParams.WRAP_CONTENT
						: (int) (targetHeight * interpolatedTime);
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		// Expansion speed of 1dp/ms
		a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
		// Duration in milliseconds equals the height in dp: 300 px at density 2.0 gives 150 ms.
		v.startAnimation(a);
		expand = true;
	}

	/**
	 * Shrinks from the current measured height towards 0 and hides the view on the final frame
	 * rather than leaving it at height 0.
	 */
	public void collapse(final View v) {
		final int targetHeight = v.getMeasuredHeight();
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					v.getLayoutParams().height = targetHeight - (int) (targetHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		// Collapse speed of 1dp/ms
		a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
		v.startAnimation(a);
		expand = false;
	}

	/**
	 * Starts event timer if events are enabled and timer is null.
	 */
	public void startEventTimer(final Activity context) {
		// Schedules the prompt for whatever remains of the limit after earlier runs. Example: a
		// limit of 60000 ms with 45000 ms already stored waits 15000 ms; a stored time past the
		// limit fires at once.
		if (isEventEnabled(context)) {
			if (timer == null) {
				startTime = System.currentTimeMillis();
				final long passedTime = getPassedTime(context);
				long dt = eventTimerLimit - passedTime;
				if (dt < 0) {
					dt = 0;
				}
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// Clearing both the field and the stored time lets the next start begin a
						// fresh full interval.
						timer = null;
						setPassedTime(context, 0);
						showDialog(context);
					}
				}, dt);
			}
		}
	}

	/**
	 * This method stop event timer and stores passed time.
	 */
	public void stopEventTimer(Context context) {
		// Adds this run's elapsed time to the stored total, so stop and start across pauses add
		// up; nothing is stored when no timer is running.
		if (isEventEnabled(context)) {
			if (timer != null) {
				timer.cancel();
				timer = null;
				final long t = System.currentTimeMillis();
				final long passedTime = (t - startTime) + getPassedTime(context);
				setPassedTime(context, passedTime);
			}
		}
	}

	/**
	 * Set resIds for buttons and client code string.
	 */
	public void setStrings(final int yesResId, final int noResId, final int laterResId, final int clientCodeId, final int appResId) {
		this.yesResId = yesResId;
		this.noResId = noResId;
		this.laterResId = laterResId;
		this.clientCodeId = clientCodeId;
	}

	private void setEventEnabled(Context context, boolean value) {
		getEditor(context).putBoolean("RateDialogEventEnabled", value).commit();
	}

	private boolean isEventEnabled(Context context) {
		// The flag defaults to true when it was never written.
		return getPreferences(context).getBoolean("RateDialogEventEnabled", true);
	}

	private void setEventLimitMultiplier(Context context, int value) {
		getEditor(context).putInt("RateDialogEventLimitMultiplier", value).commit();
	}

	private void setEventCountLimit(int limit) {
		this.eventCountLimit = limit;
	}

	public void setEventTimerLimit(long limit) {
		this.eventTimerLimit = limit;
	}

	private void setEventCount(Context context, int value) {
		getEditor(context).putInt("RateDialogEventCount", value).commit();
	}


	private int getEventCount(Context context) {
		return getPreferences(context).getInt("RateDialogEventCount", 0);
	}

	private long getPassedTime(Context context) {
		return getPreferences(context).getLong("RateDialogPassedTime", 0);
	}

	private void setPassedTime(Context context, long value) {
		getEditor(context).putLong("RateDialogPassedTime", value).commit();
	}

	private SharedPreferences getPreferences(Context context) {
		// All state is kept in a private preferences file named after the package; writes use
		// commit, which saves synchronously.
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	private SharedPreferences.Editor getEditor(Context context) {
		return getPreferences(context).edit();
	}

	/**
	 * Both listeners clear isShowing and the expand flag so the next chooser starts collapsed.
	 */
	private DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			isShowing = false;
			expand = false;
		}
	};

	private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			isShowing = false;
			expand = false;
		}
	};

	@Override
	public void stringsLoaded(Context context) {
		GetStringFromAssetsTask.removeGetStringDataListener(self);
		setEventCountLimit(StringsObjectKeeper.stringsObject.getRateDialogData().getEventLimit());
		question = StringsObjectKeeper.stringsObject.getRateDialogData().getDialogText();
	}

	@Override
	public void stringsLoaded(Activity context) {
		GetStringFromAssetsTask.removeGetStringDataListener(self);
		setEventCountLimit(StringsObjectKeeper.stringsObject.getRateDialogData().getEventLimit());
		question = StringsObjectKeeper.stringsObject.getRateDialogData().getDialogText();
		isNeedUpdate = false;
		if (isNeedShow) {
			isNeedShow = false;
			showDialog(context);
		}
	}
}
