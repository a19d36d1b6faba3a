/*
 * Callbacks for a web dialog: result values, a service error, a user cancel or a page load
 * failure.
 */
package com.android.zing;

import android.os.Bundle;

import com.android.zing.dialog.ZME_DialogError;

public interface ZME_DialogListener {

	public void onComplete(Bundle values);

	public void onZmeError(ZME_Error e);

	public void onCancel();

	public void onError(ZME_DialogError e);
}
