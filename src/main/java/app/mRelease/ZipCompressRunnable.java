/*
 * Zips a single file or a whole folder on a worker thread into the source path plus ".zip".
 * Progress and the result go to BrowserUtils.handler as messages: 0 carries a status text, 1
 * reports success and 2 reports failure, the codes ZipProgressHandler reads. The output stream is
 * static and shared, so zipFiles writes into whatever stream run opened last.
 */
package app.mRelease;

import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

class ZipCompressRunnable implements Runnable {
	private static ZipOutputStream zipOut = null;
	static Message message;
	private static ZipInputStream zipIn = null;
	File source;
	String zipPath;

	public ZipCompressRunnable(File source) {
		this.source = source;
		this.zipPath = source.getPath() + ".zip";
	}

	/**
	 * Walks the folder tree depth-first and writes each file as an entry named from the root
	 * folder down. It needs run to have opened zipOut first. Any error, including a null listing,
	 * becomes a RuntimeException.
	 */
	private static void zipFiles(String rootPath, File files[]) {
		try {
			// Name of the root folder, e.g. "/sdcard/docs" gives "docs".
			String start = rootPath.substring(rootPath.lastIndexOf("/") + 1);
			FileInputStream fis;
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					BrowserUtils.log("adding: " + files[i].getCanonicalPath());
					message = new Message();
					message.what = 0;
					message.obj = "Zipping " + files[i].getCanonicalPath();
					BrowserUtils.handler.sendMessage(message);
					String cPath = files[i].getCanonicalPath();
					// Canonical path minus the root, put after the folder name:
					// "/sdcard/docs/a/b.txt" becomes "docs/a/b.txt".
					String entryFile = start
							+ cPath.substring(rootPath.length());
					ZipEntry ze = new ZipEntry(entryFile);
					zipOut.putNextEntry(ze);
					fis = new FileInputStream(files[i]);
					// Files are copied in 100 KB chunks until read returns -1.
					final int BUFF_SIZE = 100 * 1024;
					final byte[] buffer = new byte[BUFF_SIZE];
					while (true) {
						int count = fis.read(buffer);
						if (count == -1)
							break;
						zipOut.write(buffer, 0, count);
					}
					fis.close();
					zipOut.closeEntry();
				} else {
					// Folders recurse with the same rootPath, so entry names keep the full path
					// below the root.
					zipFiles(rootPath, files[i].listFiles());
				}
			}
		} catch (Exception foe) {
			// Handed to run, so a folder that was not zipped whole is not reported as done.
			throw new RuntimeException(foe);
		}
	}

	@Override
	public void run() {
		// 1 reports success; 2 closes the progress dialog without it.
		int what = 1;
		try {
			// Written next to the source, e.g. "/sdcard/docs" produces "/sdcard/docs.zip".
			zipOut = new ZipOutputStream(new FileOutputStream(zipPath));
			zipOut.setLevel(Deflater.DEFAULT_COMPRESSION);
			if (source.isFile()) {
				message = new Message();
				message.what = 0;
				message.obj = "Zipping " + source.getName();
				BrowserUtils.handler.sendMessage(message);
				BrowserUtils.log("adding: " + source.getCanonicalPath());
				String cPath = source.getCanonicalPath();
				// A single file gets its bare name as the entry, e.g. "/sdcard/notes.txt" gives
				// "notes.txt".
				String entryFile = cPath
						.substring(cPath.lastIndexOf('/') + 1);
				ZipEntry ze = new ZipEntry(entryFile);
				zipOut.putNextEntry(ze);
				FileInputStream fis = new FileInputStream(source);
				final int BUFF_SIZE = 100 * 1024;
				final byte[] buffer = new byte[BUFF_SIZE];
				while (true) {
					int count = fis.read(buffer);
					if (count == -1)
						break;
					zipOut.write(buffer, 0, count);
				}
				fis.close();
				zipOut.closeEntry();
			} else {
				File files[] = source.listFiles();
				zipFiles(source.getCanonicalPath(), files);
			}
			// Closing writes the zip's central directory; without it the archive cannot be read.
			zipOut.close();
		} catch (Exception e) {
			what = 2;
			try {
				e.printStackTrace();
			} catch (Exception ee) {
				BrowserUtils.log("Error while zipping file " + source.getPath());
			}
		}
		// Sent in every case, so the progress dialog is always closed, with a success message or
		// without.
		message = new Message();
		message.what = what;
		BrowserUtils.handler.sendMessage(message);
	}
}
