package com.elvalio.itelmobiledialer.asyncloading;

/**
 * The platform AsyncTask, available under this package's name.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
