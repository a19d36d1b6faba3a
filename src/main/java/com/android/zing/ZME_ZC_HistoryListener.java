/*
 * Callbacks for viewing history: viewing finished or a page load error.
 */
package com.android.zing;

import com.android.zing.dialog.ZME_DialogError;

public interface ZME_ZC_HistoryListener {

	public void onViewComplete();

	public void onError(ZME_DialogError e);
}
