/*
 * Callback that reports a single chosen position as an int index.
 */
package com.elvalio.itelmobiledialer.ims;

public interface IntSelectionListener
{

    public abstract void onIndexSelected(int index);
}
