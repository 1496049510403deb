/*
 * Stand-in for the outside photo selector library's picked-photo holder
 * (com.photoselector.model.PhotoModel). Written from the app's callers: they build one from a
 * file path, read the path back with getOriginalPath(), and pass lists of them as Serializable
 * extras.
 */
package com.photoselector.model;

import java.io.Serializable;

public class PhotoModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String originalPath;

	public PhotoModel(String path) {
		this.originalPath = path;
	}

	public String getOriginalPath() {
		return originalPath;
	}
}
