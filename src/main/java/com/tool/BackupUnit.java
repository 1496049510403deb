package com.tool;

/**
 * File copying for the backup and cover screens.
 */
public class BackupUnit {

	/** Copies the file, replacing the target. A failure is only logged. */
	public static void copyFile(String srcPath, String destPath) {
		FileUnit.copyFile(srcPath, destPath);
	}
}
