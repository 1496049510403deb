package com.tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs a folder into a zip file.
 */
public class ZipHelper {

	/**
	 * Writes every file under srcDir into zipPath, named by its path relative to srcDir with '/'
	 * separators (srcDir itself is not a part of the names), and an entry for each empty folder.
	 * Entry names are UTF-8.
	 */
	public static void zip(String srcDir, String zipPath) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
		try {
			File root = new File(srcDir);
			File[] children = root.listFiles();
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					addToZip(out, children[i], children[i].getName());
				}
			}
		} finally {
			out.close();
		}
	}

	private static void addToZip(ZipOutputStream out, File file, String name) throws IOException {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children == null || children.length == 0) {
				out.putNextEntry(new ZipEntry(name + "/"));
				out.closeEntry();
				return;
			}
			for (int i = 0; i < children.length; i++) {
				addToZip(out, children[i], name + "/" + children[i].getName());
			}
			return;
		}
		out.putNextEntry(new ZipEntry(name));
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		out.closeEntry();
	}
}
