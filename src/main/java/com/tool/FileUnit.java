package com.tool;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * File copying, deleting and the text files of the export screen.
 */
public class FileUnit {

	/** Copies the file, replacing the target. A failure is only logged. */
	public static void copyFile(String srcPath, String destPath) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(srcPath);
			out = new FileOutputStream(destPath);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/** Deletes a file, or a folder with everything in it. */
	public static void DeleteFileOrFolder(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					DeleteFileOrFolder(children[i]);
				}
			}
		}
		file.delete();
	}

	/**
	 * Writes the lines, which end in CRLF already, as UTF-8 after a byte order mark, so that
	 * spreadsheet programs read the Chinese text right. Returns false when writing fails.
	 */
	public static boolean exportCSV(File file, List<String> lines) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF });
			for (int i = 0; i < lines.size(); i++) {
				out.write(lines.get(i).getBytes("UTF-8"));
			}
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeQuietly(out);
		}
	}

	/** Writes the text as UTF-8 to the path, replacing the file. */
	public static void saveFileFromBytes(String text, String path) throws IOException {
		OutputStream out = new FileOutputStream(path);
		try {
			out.write(text.getBytes("UTF-8"));
			out.flush();
		} finally {
			out.close();
		}
	}

	static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
