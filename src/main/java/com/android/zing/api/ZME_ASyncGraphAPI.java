package com.android.zing.api;

public class ZME_ASyncGraphAPI {

	public ZME_ASyncGraphAPI() {
	}

	/**
	 * Progress of an upload (see MultipartEntity).
	 */
	public static interface RequestListener {

		public void onProgressStarted(int total);

		/**
		 * @return 1 to cancel the upload
		 */
		public int onProgress(int percent);

		public void onCancelUpload();

		public void onProgressError(String message);

		public void onProgressFinished();
	}
}
