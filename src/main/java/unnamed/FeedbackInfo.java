/*
 * Builds a plain-text device and app report for feedback, one fact per line, each line starting
 * with a newline. It combines the passed feedback type and fixed version values with build and
 * display details. It adds user ids from the app and from the statistics library, plus the locale.
 * Storage sizes come from the two helper methods below, and the heap limit comes from the Runtime.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.cs.bd.commerce.util.http.HttpHeadUtil;
import com.cs.statistic.StatisticsManager;

public class FeedbackInfo {
	public static String buildFeedbackReport(Context context,
			String feedbackType) {
		// Byte counts are divided by 1024 twice to give whole megabytes; e.g. 34359738368 bytes
		// becomes 32768MB.
		return new StringBuffer()
				.append("\nFeedback Type:" + feedbackType)
				.append("\nVersion Code:" + String.valueOf(16))
				.append("\nVersion Name:1.1.5")
				.append("\nUid="
						+ com.my.file.free.util.ScreenUtils
								.getUserId(context))
				.append("\nProduct=" + Build.PRODUCT)
				.append("\nPhoneModel=" + Build.MODEL)
				.append("\nROM=" + Build.DISPLAY)
				.append("\nBoard=" + Build.BOARD)
				.append("\nDevice=" + Build.DEVICE)
				.append("\nDensity="
						+ String.valueOf(context.getResources()
								.getDisplayMetrics().density))
				.append("\nPackageName=" + context.getPackageName())
				.append("\nAndroidVersion=" + Build.VERSION.RELEASE)
				.append("\nTotalMemSize="
						+ getTotalMemory()
						/ 1024L
						/ 1024L + "MB")
				.append("\nFreeMemSize="
						+ getFreeMemory()
						/ 1024L
						/ 1024L + "MB")
				.append("\nRom App Heap Size="
						+ Integer.toString((int) (Runtime.getRuntime()
								.maxMemory()
								/ 1024L
								/ 1024L))
						+ "MB")
				.append("\nGoid=" + StatisticsManager.getUserId(context))
				.append("\nCountry=" + HttpHeadUtil.getLocal(context))
				.toString();
	}

	/**
	 * Measures the data partition, not RAM, as block count times block size. Both values are
	 * assigned to long first, so the multiplication does not overflow on large storage.
	 */
	@SuppressWarnings("deprecation")
	public static long getTotalMemory() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	@SuppressWarnings("deprecation")
	public static long getFreeMemory() {
		// Counts only blocks available to apps, which excludes blocks reserved for the system, so
		// the result can be below the total free space.
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}
}
