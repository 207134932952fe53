/*
 * Callback for a button event, given the button number and its state.
 */
package com.BriteTor.tommsframework.UVCCamera;

public interface IButtonCallback {
    public void onButton(final int button, final int state);
}
