package ru.pelraro.android.torg.utils;

/**
 * The app's background task: Android's AsyncTask, whose onPreExecute and onPostExecute the app's
 * tasks also call themselves.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
