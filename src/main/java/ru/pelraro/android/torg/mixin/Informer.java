package ru.pelraro.android.torg.mixin;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.List;

import ru.pelraro.android.torg.R;

/**
 * Класс позволяет показывать информеры различного другого содержания:
 * <ul>
 * <li>показывать всплывающие Toast </li>
 * <li>показывать модальные диалоги ProgressDialog</li>
 * </ul>
 */
public final class Informer {
	/**
	 * A weak reference, so the Informer does not keep the Context alive.
	 */
	protected WeakReference<Context> context;

	private ProgressDialog loadingDialog;
	/**
	 * Текст и продолжительность показа последнего запрошенного тоста.
	 */
	private Pair<String, Integer> tempToast = null;

	/**
	 * Static, so it is shared by all Informer instances and toasts from different screens do not
	 * overlap.
	 */
	private static boolean queueIsBusy = false;

	public Informer(Context context) {
		this.context = new WeakReference<Context>(context);
	}

	/**
	 * Показывает тост с текстом {@code message} продолжительностью
	 * {@link Toast#LENGTH_SHORT}.
	 * 
	 * @param message текст тоста
	 */
	public void showToast(String message) {
		showToast(message, Toast.LENGTH_SHORT);
	}

	/**
	 * Показывает тост с текстом из ресурса продолжительностью
	 * {@link Toast#LENGTH_SHORT}.
	 *
	 * @param resource id ресурса с текстом тоста
	 */
	public void showToast(int resource) {
		if (context.get() != null) {
			showToast(context.get().getString(resource));
		}
	}

	/**
	 * Показывает тост с текстом {@code message} продолжительностью
	 * {@code length}.
	 * 
	 * @param message текст тоста
	 * @param length продолжительность показа
	 */
	private void showToast(String message, int length) {
		// While the flag is busy, the request is only stored. It is not shown, and nothing shown
		// here shows it later.
		tempToast = new Pair<String, Integer>(message, length);
		if (!queueIsBusy) {
			protectedToast(tempToast.first);
		}
	}

	/**
	 * Показывает тост с текстом из ресурса {@code resId}.
	 * 
	 * @param resId ID ресурса сообщения
	 * @param length продолжительность показа тоста
	 */
	public void showToast(int resId, int length) {
		if (context.get() != null) {
			showToast(context.get().getString(resId), length);
		}
	}

	/**
	 * Закрывает загрузочный диалог, если таковой есть.
	 */
	public void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public void showLoadingDialog() {
		showLoadingDialog(R.string.progress_loading);
	}

	/**
	 * The dialog is created once and then reused with a new message. It cannot be cancelled by the
	 * user.
	 */
	public void showLoadingDialog(int textId) {
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(context.get());
			loadingDialog.setCancelable(false);
			loadingDialog.setIndeterminate(true);
		}
		loadingDialog.setMessage(context.get().getString(textId));
		loadingDialog.show();
	}

	/**
	 * Защищенный от наслоения вызов тоста.
	 * 
	 * @param message текст тоста
	 */
	private void protectedToast(String message) {
		if (context.get() != null) {
			// The flag is set only with a context to show on, and the early return below clears it
			// again.
			queueIsBusy = true;
			ActivityManager am = (ActivityManager) context.get().getSystemService(Context.ACTIVITY_SERVICE);
			// тост не показывается, если на переднем плане чужое приложение
			List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
			if (!taskInfo.isEmpty()) {
				ComponentName componentInfo = taskInfo.get(0).topActivity;
				if (!componentInfo.getPackageName().equals(context.get().getPackageName())) {
					queueIsBusy = false;
					return;
				}
			}
			TextView toastView = (TextView)LayoutInflater.from(context.get()).inflate(R.layout.view_toast, null, false);
			toastView.setText(message);
			// Short is 2000 ms and long is 3500 ms. LENGTH_SHORT unlocks after 2000 ms but hides
			// after 1000 ms. Any other length uses 3500 ms for both, except a length of exactly
			// 2000, which uses 2000 ms for both.
			final int TOAST_EXPOSURE_TIME = 100;//ms
			final int TOAST_SHORT_LENGTH = TOAST_EXPOSURE_TIME * 20;
			final int TOAST_LONG_LENGTH = TOAST_EXPOSURE_TIME * 35;
			int timingForViewUnlocking = TOAST_LONG_LENGTH;
			int timingForToastHiding = TOAST_LONG_LENGTH;
			if (tempToast.second == Toast.LENGTH_SHORT) {
				timingForViewUnlocking = TOAST_SHORT_LENGTH;
				timingForToastHiding = TOAST_SHORT_LENGTH / 2;
			} else if (tempToast.second == TOAST_SHORT_LENGTH) {
				timingForViewUnlocking = TOAST_SHORT_LENGTH;
				timingForToastHiding = TOAST_SHORT_LENGTH;
			}
			final Toast toast = new Toast(context.get());
			toast.setView(toastView);
			toast.setDuration(tempToast.second);

			// new Handler() binds to the calling thread's Looper, so this must run on a thread
			// that has one, such as the main thread.
			Handler handlerForViewLocking = new Handler();
			handlerForViewLocking.postDelayed(new Runnable() {
				@Override
				public void run() {
					queueIsBusy = false;
				}
			}, timingForViewUnlocking);

			Handler handlerForToastHiding = new Handler();
			handlerForToastHiding.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Cancelling can end the toast before the system duration passes.
					toast.cancel();
				}
			}, timingForToastHiding);

			toast.show();
		}
	}
}
