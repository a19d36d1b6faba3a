/*
 * Shows a web page in a full-screen translucent dialog, and each subclass drives that page through
 * its own WebViewClient. The constructors only set the window style and the language. The page
 * address and the client are read later, when onCreate builds a loading spinner and a content
 * layout and calls setUpWebView, so subclasses must set mUrl and mWebViewClient in their
 * constructors before the dialog is first shown. With padding on, the content is shrunk inside a
 * centered wrapper and a close button is placed over the page's top-left corner; its click goes
 * through onDismiss, which subclasses may override to change what closing does.
 */
package com.android.zing.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.android.zing.ScreenHelper;
import com.android.zing.lang.LanguageEnum;
import com.android.zing.lang.MultiLanguage;
import com.android.zing.utils.ImageLoader;

import vn.com.vng.app51.lib.app.TrackingUtils;

class ZME_BaseDialog extends Dialog {
	static final String TAG = "ZME_BaseDialog";
	/**
	 * Created in onCreate; the subclass clients show it when a page starts and dismiss it when a
	 * page finishes, so it is null until the dialog has been created.
	 */
	protected ProgressDialog mSpinner;
	protected WebView mWebView;
	protected RelativeLayout mContent;
	/**
	 * Substring that each subclass client looks for in navigated URLs, checked only after its own
	 * custom-scheme prefixes.
	 */
	static final String DISPLAY_STRING = "touch";
	protected String mUrl;
	protected WebViewClient mWebViewClient;

	static final String CLOSE_BUTTON_URL = "http://stc.live.zdn.vn/zme-sdk-sso3/images/zme_button_close-0.1.png";
	/**
	 * Close button edge in layout pixels, or 25 when the helper reports a small screen; half of it
	 * becomes the page's margin on each side.
	 */
	static final int CLOSE_BUTTON_OTHER_SIZE = 50;
	static final int CLOSE_BUTTON_SMALL_SIZE = 25;

	/**
	 * Width and height amounts, in density-independent units, subtracted from the screen size for
	 * the padded layout: index 0 is width, index 1 is height.
	 */
	static final float[] DIMENSIONS_DIFF_LANDSCAPE = { 5, 10 };
	static final float[] DIMENSIONS_DIFF_PORTRAIT = { 10, 20 };

	private ImageView mCloseButton = null;
	/**
	 * Set only by the four-argument constructor; it selects the wrapper layout in onCreate and the
	 * close button in setUpWebView.
	 */
	private boolean mHasPadding = false;
	protected LanguageEnum mLang;
	
	/**
	 * The url argument is not stored here; subclasses assign mUrl after this returns. The no-title
	 * feature must be requested before any content is set, which is why it happens in the
	 * constructor.
	 */
	public ZME_BaseDialog(final Context context, final String url,LanguageEnum lang) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mLang = lang;

	}
	public ZME_BaseDialog(final Context context, final String url, boolean addPadding,LanguageEnum lang) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mHasPadding = addPadding;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mLang = lang;

	}

	/**
	 * Works only after onCreate has created mWebView; any exception from the call is caught and
	 * logged, so callers get no failure signal.
	 */
	public void loadUrl(final String url) {
		try {
			mWebView.loadUrl(url);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSpinner = new ProgressDialog(getContext());
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The message is localized from mLang; the spinner is not shown here.
		mSpinner.setMessage(MultiLanguage.getInstance().lang_loading(mLang));
		mContent = new RelativeLayout(getContext());
		mContent.setPadding(0, 0, 0, 0);

		// Builds the WebView and starts loading mUrl first, so mContent already holds the page
		// when it is attached below.
		setUpWebView();
		ScreenHelper screen = ScreenHelper.getInstance(this.getContext());
		float[] dims;
		// Orientation picks the trim amounts. For example, landscape at density 2.0 trims
		// (int)(5*2+0.5)=10 px of width and (int)(10*2+0.5)=20 px of height, while portrait at
		// density 1.5 trims 15 and 30.
		if (this.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			dims = DIMENSIONS_DIFF_LANDSCAPE;
		} else {
			dims = DIMENSIONS_DIFF_PORTRAIT;
		}

        if (mHasPadding) {
            RelativeLayout wrapperLayout = new RelativeLayout(getContext());
            LayoutParams params1 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            wrapperLayout.setLayoutParams(params1);
            wrapperLayout.setGravity(Gravity.CENTER);
            // The 25 px top padding on the wrapper shifts the centered content down from the top
            // edge.
            wrapperLayout.setPadding(0, 25, 0, 0);
            this.setContentView(wrapperLayout);

            LayoutParams params2 = new LayoutParams(
                    screen.widthPixels - (int) (dims[0] * screen.density + 0.5f),
                    screen.heightPixels - (int) (dims[1] * screen.density + 0.5f));

            params2.addRule(RelativeLayout.CENTER_IN_PARENT);
            wrapperLayout.addView(mContent, params2);
        } else {
		    //using screenHelper
            this.addContentView(mContent, new LayoutParams(screen.widthPixels, screen.heightPixels));
        }
	}

	@SuppressWarnings("deprecation")
	protected void setUpWebView() {
		mWebView = new WebView(getContext());
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(mWebViewClient);
		// JavaScript is required by the subclass that calls a page function through a javascript:
		// URL.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        Log.d(TAG, "start load web view with URL: " + mUrl);
		mWebView.loadUrl(mUrl);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,  LayoutParams.FILL_PARENT);
		if (mHasPadding) {
            /**
             * Close button size depends on the screen type
             */
            int buttonSize = ZME_BaseDialog.CLOSE_BUTTON_OTHER_SIZE;
            if (ScreenHelper.getInstance(getContext()).screenType == ScreenHelper.ScreenType.SMALL) {
				buttonSize = ZME_BaseDialog.CLOSE_BUTTON_SMALL_SIZE;
			}
            // Margins of half the button size, 25 px for a 50 px button, start the page half a
            // button in from each edge, so the button at the layout's top-left sits across the
            // page's corner.
            layoutParams.setMargins(buttonSize / 2, buttonSize / 2,buttonSize / 2, buttonSize / 2);

			Context ctx = getContext();
			WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			// When the display is rotated 90 or 270 degrees, the margins are not applied to the
			// WebView.
			if (Surface.ROTATION_90 == display.getOrientation()
					|| Surface.ROTATION_270 == display.getOrientation()) {
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(200, 100);
			} else {
				mWebView.setLayoutParams(layoutParams);
				mWebView.requestLayout();
			}

			// The WebView is added before the close button, so the button is drawn on top of it.
			mContent.addView(mWebView);
			// add close button
			mCloseButton = new ImageView(getContext());
			mCloseButton.setScaleType(ScaleType.FIT_XY);
			mCloseButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Goes through the overridable onDismiss rather than dismiss, so each subclass
					// decides what the close button does.
					onDismiss();
				}
			});

			// add layout params
			RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(buttonSize, buttonSize);
			mCloseButton.setLayoutParams(new ViewGroup.LayoutParams(params));

			mContent.addView(mCloseButton);
			ImageLoader imageLoader = new ImageLoader(getContext());
			imageLoader.displayImage(CLOSE_BUTTON_URL, mCloseButton);
        } else {
            mWebView.setLayoutParams(layoutParams);
            mWebView.requestLayout();
            mContent.addView(mWebView);
		}
		// Logged once per setup with the initial URL; later navigations are not logged here.
		TrackingUtils.logWebOpened(getContext(), mUrl);
        Log.d(TAG, "end load web view with URL: " + mUrl);
	}

	/**
	 * Default close action; ZME_Dialog adds a cancel callback, and ZME_ZC_B_Dialog may call into
	 * the page instead.
	 */
	protected void onDismiss() {
		dismiss();
	};
}
