/*
 * Callbacks for the outcome of a credits payment: completion with transaction id and state,
 * cancel, insufficient balance, service error or page load error.
 */
package com.android.zing;

import com.android.zing.dialog.ZME_DialogError;

public interface ZME_ZC_BillingListener {

	public void onZingCreditsComplete(String transId, String state);

	public void onZingCreditsCancel(String state);

	public void onZingCreditsNoEnoughMoney(String message);

	public void onZingCreditsError(String code, String message);

	public void onError(ZME_DialogError e);
}
