// Stand-in for Google Play services' com.google.android.gms.tasks.Task (not the real library): a
// finished task holding a result or an exception.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    /** The result; throws the task's exception when it is of exceptionType. */
    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;
}
