/*
 * Immutable pair set at construction and only read back through the getters. GameInstaller builds
 * one per archive, with an empty folder.
 */
package com.solsatra.android.ANMP.GloftNAHM.installer.utils;

/** A data pack: its archive name and the folder (relative to the data folder) it unpacks into. */
public class PackFile {
	private final String fileName;
	private final String folder;

	public PackFile(String fileName, String folder) {
		this.fileName = fileName;
		this.folder = folder;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFolder() {
		return folder;
	}
}
