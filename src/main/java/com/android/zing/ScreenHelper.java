/*
 * Snapshots the display metrics when constructed, exposing them as public fields: pixel size, dpi,
 * density and size in dp. It also stores a screen-size bucket from the configuration, a density
 * bucket and the physical diagonal in inches. getInstance builds a fresh snapshot on each call,
 * and getAllInfo formats most of the fields as a multi-line report. If any step in the constructor
 * throws, it prints the stack trace, and fields not yet set keep their defaults.
 */
package com.android.zing;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public final class ScreenHelper {

	public enum DensityType {
		LOW, MEDIUM, HIGH, XHIGH, XXHIGH
	}

	public enum ScreenType {
		SMALL, NORMAL, LARGE, XLARGE
	}

	public double inches = 0.0;

	public int widthPixels = 0;
	public int heightPixels = 0;

	public double widthDp = 0.0;
	public double heightDp = 0.0;

	public int densityDpi = 0;
	public float density = 0;

	public ScreenType screenType = ScreenType.NORMAL;
	public DensityType densityType = DensityType.MEDIUM;

	public static ScreenHelper getInstance(Context context) {
		return new ScreenHelper(context);
	}

	private ScreenHelper(Context context) {
		try {
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(metrics);

			widthPixels = metrics.widthPixels;
			heightPixels = metrics.heightPixels;

			densityDpi = metrics.densityDpi;

			density = metrics.density;

			// dp = px × 160 / dpi, so 1080 px at 480 dpi gives 360 dp.
			widthDp = widthPixels * (160d / densityDpi);
			heightDp = heightPixels * (160d / densityDpi);

			screenType = appraiseScreenLevel(context);

			densityType = appraiseDensityLevel(densityDpi);

			// Pixels divided by each axis's dpi give physical inches; 1080/480 = 2.25 and 1920/480
			// = 4 give a diagonal of sqrt(5.0625 + 16) ≈ 4.59.
			double x = Math.pow(metrics.widthPixels / metrics.xdpi, 2);
			double y = Math.pow(metrics.heightPixels / metrics.ydpi, 2);
			inches = Math.sqrt(x + y);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public String getAllInfo() {
		StringBuilder builder = new StringBuilder();

		builder.append("Inches: ").append(inches).append("\n");
		builder.append("Width (px): ").append(widthPixels).append("\n");
		builder.append("Height (px): ").append(heightPixels).append("\n");

		builder.append("Width (dp): ").append(widthDp).append("\n");
		builder.append("Height (dp): ").append(heightDp).append("\n");

		builder.append("Density (dpi): ").append(densityDpi).append("\n");
		builder.append("Density type: ").append(densityType).append("\n");
		builder.append("Screen type: ").append(screenType);

		return builder.toString();
	}

	private DensityType appraiseDensityLevel(int densityDpi) {

		// Only exact matches of the five listed densities change the result, so a dpi such as 400
		// stays MEDIUM.
		DensityType result = DensityType.MEDIUM;

		switch (densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			result = DensityType.LOW;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			result = DensityType.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			result = DensityType.HIGH;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			result = DensityType.XHIGH;
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			result = DensityType.XXHIGH;
			break;
		}

		return result;
	}

	private ScreenType appraiseScreenLevel(Context context) {
		ScreenType result = ScreenType.LARGE;

		int screenLayout = context.getResources().getConfiguration().screenLayout;
		// Keeps only the size bits of screenLayout; any size that is not small, normal or large,
		// including undefined, is reported as XLARGE.
		int screenSize = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			result = ScreenType.SMALL;
		} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			result = ScreenType.NORMAL;
		} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			result = ScreenType.LARGE;
		} else {
			result = ScreenType.XLARGE;
		}

		return result;
	}

	/**
	 * Scale factors relative to 160 dpi: 120/160 = 0.75, 240/160 = 1.5, 320/160 = 2, 480/160 = 3.
	 */
	public final class DensityScaleRatio {
		public final static double SCREEN_SCALE_LDPI = 0.75;
		public final static double SCREEN_SCALE_MDPI = 1;
		public final static double SCREEN_SCALE_HDPI = 1.5;
		public final static double SCREEN_SCALE_XHDPI = 2.0;
		public final static double SCREEN_SCALE_XXHDPI = 3.0;
	}
}
