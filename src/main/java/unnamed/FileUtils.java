/*
 * Locates and prepares files under a QuickVPN folder on external storage: certs and images
 * lookups, an upgrade APK path, and a per-day append-only log. All methods except createFile first
 * check that external storage is mounted; if it is not, lookups return false and getters return
 * null. The exists-style checks create no directories, while the getters and the log writer create
 * missing folders with mkdirs, whose result is not checked. Exceptions are caught and printed
 * rather than thrown.
 */
package unnamed;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {

	/**
	 * Deletes any existing file first, so a successful call yields a new empty file; on
	 * IOException the stack trace is printed and the File object is still returned even though
	 * creation failed.
	 */
	public static File createFile(String folderPath, String filename) {
		File file = null;
		try {
			file = new File(folderPath + '/' + filename);
			if (file != null) {
				if (file.exists()) {
					file.delete();
				}
			}
			file.createNewFile();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * Checks the certs folder only and creates nothing; a null or empty name, unmounted storage,
	 * or a missing QuickVPN or certs folder all give false.
	 */
	public static Boolean certExists(String file) {
		try {
			if (file == null) {
				return false;
			}
			if ("".equals(file)) {
				return false;
			}
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File root = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/QuickVPN");
				if (!root.exists()) {
					return false;
				}
				File cerDir = new File(root.getAbsolutePath() + "/certs");
				if (!cerDir.exists()) {
					return false;
				}
				File cerFile = new File(cerDir.getPath() + File.separator + file);
				if (cerFile != null) {
					if (cerFile.exists()) {
						return true;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return false;
	}

	/**
	 * Same checks as certExists, but against the images folder.
	 */
	public static Boolean imageExists(String file) {
		try {
			if (file == null) {
				return false;
			}
			if ("".equals(file)) {
				return false;
			}
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File root = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/QuickVPN");
				if (!root.exists()) {
					return false;
				}
				File imageDir = new File(root.getAbsolutePath() + "/images");
				if (!imageDir.exists()) {
					return false;
				}
				File cerFile = new File(imageDir.getPath() + File.separator
						+ file);
				if (cerFile != null) {
					if (cerFile.exists()) {
						return true;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Creates QuickVPN/certs when absent; returns null when storage is not mounted or an exception
	 * occurs before assignment.
	 */
	public static File getCertsDir() {
		File certDir = null;
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File root = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/QuickVPN");
				if (!root.exists()) {
					root.mkdirs();
				}
				certDir = new File(root.getAbsolutePath() + "/certs");
				if (!certDir.exists()) {
					certDir.mkdirs();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return certDir;
	}

	public static File getImagesDir() {
		File imagesDir = null;
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File root = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/QuickVPN");
				if (!root.exists()) {
					root.mkdirs();
				}
				imagesDir = new File(root.getAbsolutePath() + "/images");
				if (!imagesDir.exists()) {
					imagesDir.mkdirs();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return imagesDir;
	}

	/**
	 * Unlike getCertsDir this creates no folders: it returns null when the root or certs folder is
	 * missing, otherwise a File whose target may not exist.
	 */
	public static File getCertFile(String fileName) {
		File certFile = null;
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File root = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/QuickVPN");
				if (!root.exists()) {
					return null;
				}
				File cerDir = new File(root.getAbsolutePath() + "/certs");
				if (cerDir.exists()) {
					certFile = new File(cerDir.getPath() + File.separator
							+ fileName);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return certFile;
	}

	/**
	 * Deletes any earlier QuickVPN.apk and creates an empty one, so callers receive a fresh empty
	 * file on each call.
	 */
	public static File getUpgradeApkFile() {
		File apkFile = null;
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File root = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/QuickVPN");
				if (!root.exists()) {
					root.mkdirs();
				}

				File upgradeDir = new File(root.getAbsolutePath() + "/upgrade");
				if (!upgradeDir.exists()) {
					upgradeDir.mkdirs();
				}
				apkFile = new File(upgradeDir.getPath() + File.separator
						+ "QuickVPN.apk");
				if (apkFile != null) {
					if (apkFile.exists()) {
						apkFile.delete();
					}
				}
				apkFile.createNewFile();

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return apkFile;
	}

	/**
	 * Returns the same path as getUpgradeApkFile without deleting or creating the file, so callers
	 * must check exists() themselves; the folders are still created.
	 */
	public static File getUpgradeApkFileIfPresent() {
		File apkFile = null;
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File root = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/QuickVPN");
				if (!root.exists()) {
					root.mkdirs();
				}

				File upgradeDir = new File(root.getAbsolutePath() + "/upgrade");
				if (!upgradeDir.exists()) {
					upgradeDir.mkdirs();
				}
				apkFile = new File(upgradeDir.getPath() + File.separator
						+ "QuickVPN.apk");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return apkFile;
	}

	/**
	 * Appends one entry per call to a file named by today's date from getCurrentDate, so a new
	 * file starts each day. Each entry is a newline, the timestamp from getCurrentDateTime, a
	 * colon, the text and another newline.
	 */
	public static void writeDailyLog(String log) {
		FileWriter fw = null;
		File logFile = null;
		String filename = null;
		String formatedLog = null;
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				formatedLog = "\n" + DateUtils.getCurrentDateTime() + ":"
						+ log + "\n";
				File root = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/QuickVPN");
				if (!root.exists()) {
					root.mkdirs();
				}
				File logDir = new File(root.getAbsolutePath() + File.separator
						+ "dailyvpn_log");
				if (!logDir.exists()) {
					logDir.mkdirs();
				}

				filename = DateUtils.getCurrentDate();
				logFile = new File(logDir.getPath() + File.separator + filename
						+ ".txt");
				if (!logFile.exists()) {
					logFile.createNewFile();
				}
				// Append mode keeps earlier entries from the same day; the finally block closes
				// the writer on every path where it was opened.
				fw = new FileWriter(logFile, true);
				fw.write(formatedLog);
			}
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (fw != null) {
					fw.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

}
