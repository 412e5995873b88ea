/*
 * Writes uncaught exceptions to timestamped ".stacktrace" files and forwards reports through
 * MobclickAgent. init builds the single instance, which turns off Umeng's own catching, becomes
 * the default handler and queues CrashUploadTask to send files left from earlier runs. On a crash,
 * saveCrashLog writes the trace with package and device details, and then a PendingReportTask is
 * scheduled. Uploading uses listCrashFiles, uploadLatest and deleteFiles, so only the newest file
 * is reported and every listed file is removed.
 */
package com.zendarel.ta.common.crash;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.thread.ThreadHelper;
import com.zendarel.ta.lib.util.DeviceUtils;
import com.zendarel.ta.lib.util.FileUtils2;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	Context context;

	private CrashHandler(Context context) {
		this.context = context;
		MobclickAgent.setCatchUncaughtExceptions(false);
		Thread.setDefaultUncaughtExceptionHandler(this);
		this.sendPendingReports();
	}

	/**
	 * @param context
	 *            application context
	 */
	public static void init(Context context) {
		// Later calls are ignored, so the context comes from the first call only.
		if (instance == null)
			instance = new CrashHandler(context);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		this.saveCrashLog(ex);
		// print out
		ex.printStackTrace(System.err);
		// The crash file is written synchronously first; only then is PendingReportTask queued
		// with a 1000 ms delay.
		ThreadHelper.schedule(1000l, new PendingReportTask(this));

	}

	public void sendPendingReports() {
		ThreadHelper.execute(new CrashUploadTask(this));

	}

	private long getAvailableRom() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Block size and counts are held as long before multiplying, so large partitions do not
		// overflow int: 1000000 blocks of 4096 bytes give 4096000000.
		return availableBlocks * blockSize;
	}

	private long getTotalRom() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	private String buildDeviceInfo() {
		StringBuilder sb = new StringBuilder();

		sb.append("=== Device Info ===\n");
		sb.append("DeviceID: ").append(DeviceUtils.getDeviceHash(context))
				.append('\n');
		sb.append("Model: ").append(Build.MODEL).append('\n');
		sb.append("OS Version: ").append(Build.VERSION.RELEASE).append('\n');
		sb.append("SDK Version: ").append(Build.VERSION.SDK).append('\n');
		sb.append("Device Name: ").append(Build.DEVICE).append('\n');
		sb.append("Product Name: ").append(Build.PRODUCT).append('\n');
		sb.append("Display: ").append(Build.DISPLAY).append('\n');
		sb.append("Brand: ").append(Build.BRAND).append('\n');
		sb.append("Available ROM: ").append(getAvailableRom()).append('\n');
		sb.append("Total ROM: ").append(getTotalRom()).append('\n');
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		ActivityManager am = (ActivityManager) this.context
				.getSystemService(Context.ACTIVITY_SERVICE);
		am.getMemoryInfo(memoryInfo);
		sb.append("Available RAM: ").append(memoryInfo.availMem)
				.append('\n');
		sb.append("Screen Resolution: ")
				.append(DeviceUtils.getScreenWidth(this.context)).append('x')
				.append(DeviceUtils.getScreenHeight(this.context)).append('\n');
		return sb.toString();
	}

	private String buildPackageInfo() {
		PackageManager pkgMgr = this.context.getPackageManager();
		SimpleDateFormat sdf=new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss Z");
		
		PackageInfo pi = null;
		try {
			pi = pkgMgr.getPackageInfo(this.context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.warn(e);
		}
		// Without package info the whole section becomes one marker line, and the crash log is
		// still written.
		if (pi == null)
			return "FATAL: PackageInfo is null, can't collect package info.";

		StringBuilder sb = new StringBuilder();

		sb.append("=== Package Info ===\n");
		sb.append("Pkg Name: ").append(pi.packageName).append('\n');
		sb.append("Version Name: ").append(pi.versionName).append('\n');
		sb.append("Version Code: ").append(pi.versionCode).append('\n');
		sb.append("Build: ").append(context.getString(R.string.build))
				.append('\n');
		sb.append("Umeng Channel ID: ")
				.append(context.getString(R.string.umeng_channel)).append('\n');
		sb.append("Flash Channel ID: ")
				.append(context.getString(R.string.flash_channel)).append('\n');
		// API level 9 added install and update times to PackageInfo; older devices fall back to
		// the APK file's last-modified time and report no install time.
		if (Build.VERSION.SDK_INT >= 9) {
			sb.append("First Install Time: ")
					.append(sdf.format(new Date(pi.firstInstallTime)))
					.append('\n');
			sb.append("Last Update Time: ")
					.append(sdf.format(new Date(pi.lastUpdateTime)))
					.append('\n');
		} else {
			File file = new File(pi.applicationInfo.sourceDir);
			sb.append("Last Update Time: ")
					.append(sdf.format(new Date(file.lastModified())))
					.append('\n');
		}
		return sb.toString();
	}

	private String getStackTrace(Throwable th) {
		StringBuilder sb = new StringBuilder();
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		th.printStackTrace(printWriter);
		sb.append(result.toString()).append('\n');
		Throwable cause = th.getCause();
		if (cause != null) {
			((StringWriter) result).getBuffer().setLength(0);
			cause.printStackTrace(printWriter);
			sb.append("==== Root Cause ====\n");
			sb.append(result.toString()).append('\n');
		}
		printWriter.close();
		return sb.toString();
	}

	private void saveCrashLog(Throwable th) {

		FileOutputStream fos = null;
		
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(getStackTrace(th)).append('\n');
			sb.append("---- MORE INFO START ----").append("\n\n");
			sb.append("Date: ").append(
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z")
							.format(new Date())).append("\n");
			sb.append(buildPackageInfo()).append('\n');
			sb.append(buildDeviceInfo()).append('\n');
			sb.append("---- MORE INFO END ----").append("\n\n");
			// Naming files by current milliseconds lets StacktraceComparator pick the newest by
			// name; two crashes in the same millisecond share one file.
			String filename = System.currentTimeMillis() + ".stacktrace";
			File file = new File(FileUtils2.getCrashDirectory(this.context),
					filename);
			fos = new FileOutputStream(file);
			fos.write(sb.toString().getBytes("utf-8"));
		} catch (Exception e) {
			// Both the write failure and the original crash are logged, so the crash still reaches
			// the log when the file can't be written.
			Logger.error(e);
			Logger.error(th);
		}finally{
			try {
				if(fos != null)
				fos.close();
			} catch (Exception ignored) {
				Logger.warn(th);
			}
		}
	}

	boolean uploadLatest(File[] files) {
		// report the latest stack trace
		Arrays.sort(files, new StacktraceComparator(this));
		// The array must be non-empty; after the descending sort index 0 is the newest file, and
		// files.length goes into the report as the pending-file count.
		File lastestFile = files[0];
		return sendReport(readCrashFile(files.length, lastestFile));
	}

	void deleteFiles(File[] files) {
		// delete the stack traces
		for (File f : files) {
			if (!f.delete()) {
				// When deletion fails, the file gets ".deleted" appended, which StacktraceFilter
				// no longer matches, so a successful rename keeps it out of later uploads.
				f.renameTo(new File(f.getAbsoluteFile()
						+ ".deleted"));
			}
		}
	}

	File[] listCrashFiles(File crashDir) {
		// File.listFiles returns null when the directory is missing or unreadable; CrashUploadTask
		// checks for that.
		return crashDir.listFiles(new StacktraceFilter(this));
	}

	private boolean sendReport(String errorReport) {
		try {
			MobclickAgent.reportError(this.context, errorReport);
		} catch (Exception e) {
			Logger.warn(e);
		}
		// Returns false on every path, including a successful reportError call, so uploadLatest's
		// result does not signal success.
		return false;
	}

	// read and append the file to errorReport
	private String readCrashFile(int crashFileCount, File f) {
		StringBuilder sb = new StringBuilder();
		BufferedReader in = null;
		try {

			in = new BufferedReader(new InputStreamReader(
					new FileInputStream(f)));

			String line;
			// Each line is re-terminated with '\n', then a block with the path, the size in bytes
			// and the pending-file count follows.
			while ((line = in.readLine()) != null) {
				sb.append(line).append('\n');
			}
			sb.append("--- file Info ---\n");
			sb.append("Name: ").append(f.getAbsolutePath()).append('\n');
			sb.append("Size: ").append(f.length()).append('\n');
			sb.append("File count: ").append(crashFileCount).append('\n');

		} catch (Exception e) {
			// On a read failure the content read so far is kept and the exception text is
			// appended, so a report is still sent.
			sb.append("read file " + f.getAbsolutePath()
					+ " cause exception\n");
			sb.append(e.toString());
			Logger.warn(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Logger.warn(e);
				}
			}
		}
		return sb.toString();
	}

}
