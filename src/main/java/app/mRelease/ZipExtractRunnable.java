/*
 * Unpacks every entry of a zip archive into a target folder on a worker thread. For each entry it
 * first sends message 0 with a status text. At the end it sends 1 for success or 2 for failure
 * through BrowserUtils.handler. The first error stops the loop, so entries after it are not
 * extracted.
 */
package app.mRelease;

import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class ZipExtractRunnable implements Runnable {
	File zipFile;
	String destDir;

	public ZipExtractRunnable(File zipFile, String destDir) {
		this.zipFile = zipFile;
		this.destDir = destDir;
	}

	/**
	 * Creates the folder and any missing parents; a failure throws and ends the whole extraction
	 * through run's catch.
	 */
	private void createDirectory(File dir) {
		BrowserUtils.log("Creating dir " + dir.getName());
		// A folder that already exists is fine, as when an archive is extracted again.
		if(!dir.mkdirs() && !dir.isDirectory()) {
			throw new RuntimeException("Can not create dir " + dir);
		}
	}

	private void extractEntry(ZipFile zipFile, ZipEntry zipEntry, String destDirName)
			throws IOException {
		// skip entries whose path would leave the target directory
		String destPath = new File(destDirName).getCanonicalPath() + File.separator;
		// Compares canonical paths, e.g. with target "/sdcard/out" the entry "../x.txt" resolves
		// to "/sdcard/x.txt", lacks the "/sdcard/out/" prefix and is skipped.
		if (!new File(destDirName, zipEntry.getName()).getCanonicalPath().startsWith(destPath)) {
			return;
		}
		if (zipEntry.isDirectory()){
			createDirectory(new File(destDirName, zipEntry.getName()));
		}else{
			File file = new File(destDirName, zipEntry.getName());
			// Needed because a file entry can come before, or without, its folder entry.
			if (!file.getParentFile().exists()){
				createDirectory(file.getParentFile());
			}
			BrowserUtils.log("Extracting: " + zipEntry);
			BufferedInputStream bis = new BufferedInputStream(
					zipFile.getInputStream(zipEntry));
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			try {
				// The finally closes both streams even when the copy fails.
				BrowserUtils.copyStream(bis, bos);
			}finally{
				bos.close();
				bis.close();
			}
		}
	}

	@Override
	public void run() {
		// 1 reports success; 2 closes the progress dialog without it.
		int what = 1;
		// try-with-resources closes the archive on success and on error.
		try (ZipFile zipfile = new ZipFile(zipFile)) {
			for (Enumeration entries = zipfile.entries(); entries.hasMoreElements();) {
				ZipEntry entry = (ZipEntry)entries.nextElement();
				Message message = new Message();
				message.what = 0;
				message.obj = "Extracting " + entry.getName();
				BrowserUtils.handler.sendMessage(message);
				// Progress is sent before the path check, so skipped entries are still shown.
				extractEntry(zipfile, entry, destDir);
			}
		} catch (Exception e) {
			BrowserUtils.log("Error while extracting file " + zipFile);
			what = 2;
		}
		// Sent in every case, so the progress dialog always closes.
		Message message = new Message();
		message.what = what;
		BrowserUtils.handler.sendMessage(message);
	}
}
