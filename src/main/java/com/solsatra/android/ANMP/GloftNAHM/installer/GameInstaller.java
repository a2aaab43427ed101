/*
 * Activity whose onCreate records the data folder, unpacks the packs found there and finishes
 * straight away with the result. The static helpers keep a list of native library names without
 * duplicates, and make a library file readable and executable.
 */
package com.solsatra.android.ANMP.GloftNAHM.installer;

import android.app.Activity;
import android.os.Bundle;

import com.solsatra.android.ANMP.GloftNAHM.GLUtils.ZipFile;
import com.solsatra.android.ANMP.GloftNAHM.installer.utils.PackFile;

import java.io.File;
import java.util.ArrayList;

/**
 * Started by the game for result 100: stores the game's data folder as "SDFolder", unpacks every
 * .zip pack found there and answers 1 when all went well, 0 otherwise.
 */
public class GameInstaller extends Activity {
	public static boolean sbStarted = false;
	public static boolean s_isExitGame = false;
	public static String mPreferencesName = "GameInstallerPrefs";
	public static String LIBS_PATH;
	static ArrayList<String> nativeLibs = new ArrayList<String>();

	public static void addNativeLib(String name) {
		// Duplicate names are ignored, and the order of first addition is kept.
		if (!nativeLibs.contains(name))
			nativeLibs.add(name);
	}

	public static void makeLibExecutable(String path) {
		File lib = new File(path);
		// Passing false for ownerOnly grants the permission to all users, not just the owner.
		lib.setExecutable(true, false);
		lib.setReadable(true, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sbStarted = true;
		// LIBS_PATH stays null until this activity has been created once.
		LIBS_PATH = getFilesDir() + "/libs/";
		File folder = getExternalFilesDir(null);
		folder.mkdirs();
		// The path is stored before unpacking, so it is kept even if a pack fails.
		getSharedPreferences(mPreferencesName, MODE_PRIVATE).edit().putString("SDFolder", folder.getPath()).commit();
		boolean installed = true;
		for (String name : folder.list()) {
			if (name.endsWith(".zip"))
				installed &= ZipFile.unZip(new PackFile(name, ""), folder.getPath());
		}
		setResult(installed ? 1 : 0);
		finish();
	}
}
