/*
 * Checks the first-run install: Game.launch starts the game activity, which reports its default SD
 * folder and version. The test then writes pack.zip into the game's external files folder and
 * builds GameInstaller from the intent the game started for a result. Once the installer finishes
 * with result 1, the SD folder has moved to that files folder and the pack has been unpacked and
 * deleted. An entry named ../escape.txt does not appear beside the folder, and libfoo.so is copied
 * under LIBS_PATH as an executable and listed in nativeLibs. tearDown always calls Game.close,
 * even after a failed assertion.
 */
package com.solsatra.android.ANMP.GloftNAHM.installer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.solsatra.android.ANMP.GloftNAHM.GL2JNIActivity;
import com.solsatra.android.ANMP.GloftNAHM.Game;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameInstallerTest {
  @After
  public void tearDown() throws Exception {
    Game.close();
  }

  @Test
  public void installerUnpacksThePacksAndAnswersOne() throws Exception {
    GL2JNIActivity game = Game.launch();
    assertEquals("/sdcard/solsatra/games/GloftNAHM", GL2JNIActivity.getSDFolder());
    assertEquals("1.0.1", GL2JNIActivity.getVersion());
    File folder = game.getExternalFilesDir(null);
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "pack.zip")))) {
      for (String name : new String[] {"data/", "data/b.txt", "../escape.txt", "libfoo.so"}) {
        zip.putNextEntry(new ZipEntry(name));
        // Each entry's content is its own name, so data/b.txt holds the 10 bytes of "data/b.txt",
        // the length checked below; the directory entry data/ gets no bytes.
        zip.write(name.endsWith("/") ? new byte[0] : name.getBytes());
      }
    }
    GameInstaller installer = Robolectric.buildActivity(GameInstaller.class,
        shadowOf(game).getNextStartedActivityForResult().intent).setup().get();
    assertTrue(GameInstaller.sbStarted);
    assertEquals(1, shadowOf(installer).getResultCode());
    assertTrue(installer.isFinishing());
    assertEquals(folder.getPath(), GL2JNIActivity.getSDFolder());
    assertEquals(10, new File(folder, "data/b.txt").length());
    assertFalse(new File(folder.getParentFile(), "escape.txt").exists());
    assertFalse(new File(folder, "pack.zip").exists());
    assertTrue(new File(GameInstaller.LIBS_PATH + "libfoo.so").canExecute());
    assertEquals("[libfoo.so]", GameInstaller.nativeLibs.toString());
  }
}
