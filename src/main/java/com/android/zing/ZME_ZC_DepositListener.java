/*
 * Callbacks for a deposit flow: completion or a page load error.
 */
package com.android.zing;

import com.android.zing.dialog.ZME_DialogError;

public interface ZME_ZC_DepositListener {

	public void onDepositComplete();

	public void onError(ZME_DialogError e);
}
