package com.android.zing.directbill;

import com.android.zing.dialog.ZME_DialogError;

public interface DB_BillingListener {
	
	/**
     * Called when billing completes.
     */
    public void onBillingComplete(String pmcid, String amount, DB_DirectBillChannel cardProvider, String gameCode, String signature);

    /**
     * Called when billing is cancelled by the user prior to completion.
     */
    public void onBillingCancel();
    public void onBillingError(String amount, String message, String gameCode, String signature);
    
    /**
     * Called when an error prevents the billing dialog from running.
     * 
     * @param e
     */
    public void onError(ZME_DialogError e);

	
}
