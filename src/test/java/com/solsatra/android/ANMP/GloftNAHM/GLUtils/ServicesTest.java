/*
 * Exercises the static device, encryption, data-sharing and zip helpers under Robolectric, each on
 * the test application's context. fetchAdId restarts the device lookup and polls the status it
 * fills in asynchronously. Its result therefore depends on whether the com.google.android.gms
 * package is installed in the shadow package manager, and the first test checks both cases in
 * order.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.solsatra.android.ANMP.GloftNAHM.DataSharing;
import com.solsatra.android.ANMP.GloftNAHM.Game;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
  Application app = RuntimeEnvironment.getApplication();

  int fetchAdId() throws Exception {
    SUtils.setContext(app);
    // The status is reset to -1 before init so the loop can tell a fresh result from an old one.
    // The loop waits at most 250 × 20 ms = 5 s, and if nothing arrives the method returns -1.
    Device.advertisingIdStatus = -1;
    Device.init();
    for (int i = 0; i < 250 && Device.advertisingIdStatus == -1; i++)
      Thread.sleep(20);
    return Device.advertisingIdStatus;
  }

  @Test
  public void deviceInfoAndAdvertisingIdStatus() throws Exception {
    // With no gms package the status is 2 and the id stays empty.
    assertEquals(2, fetchAdId());
    assertEquals("", Device.advertisingId);
    // Runs queued main-thread work before the user agent is checked.
    Game.idle();
    assertFalse(Device.userAgent.isEmpty());
    PackageInfo gms = new PackageInfo();
    gms.packageName = "com.google.android.gms";
    // Once the package is installed, the status becomes 0 and the id is 36 characters long.
    shadowOf(app.getPackageManager()).installPackage(gms);
    assertEquals(0, fetchAdId());
    assertEquals(36, Device.advertisingId.length());
    assertEquals(Build.MANUFACTURER + "_" + Build.MODEL, Device.getDeviceName());
    // A space becomes '+' and '&' becomes %26, as in form URL encoding.
    assertEquals("a+b%26c", Device.ValidateStringforURL("a b&c"));
  }

  @Test
  public void encrypterRoundTripStaysUrlSafe() {
    String text = "user=bob&pass=\u00e9t\u00e9 \u2713";
    String sealed = Encrypter.crypt(text);
    // The sealed text uses only letters, digits, '_' and '-', so it can be placed in a URL without
    // escaping. A null input gives an empty string.
    assertTrue(sealed.matches("[A-Za-z0-9_-]+"));
    assertEquals(text, Encrypter.decrypt(sealed));
    assertEquals("", Encrypter.crypt(null));
  }

  @Test
  public void dataSharingKeepsValues() {
    DataSharing.init(app);
    // An absent key reads as "", and deleting the key brings the value back to "".
    assertEquals("", DataSharing.getSharedValue("user-2"));
    DataSharing.setSharedValue("user-2", "bob");
    assertEquals("bob", DataSharing.getSharedValue("user-2"));
    DataSharing.deleteSharedValue("user-2");
    assertEquals("", DataSharing.getSharedValue("user-2"));
  }

  @Test
  public void extractWritesEntriesAndFoldersInsideTheFolderOnly() throws Exception {
    File dir = Files.createTempDirectory("zip").toFile(), out = new File(dir, "out");
    out.mkdir();
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "a.zip")))) {
      // The entries are a plain file, a name that climbs out of the target with "..", a folder
      // entry and a file in nested folders. Each entry's content is its own name, so the reads
      // below show which entry landed where.
      for (String name : new String[] {"a.txt", "../evil.txt", "d/", "d/e/b.txt"}) {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(name.getBytes());
      }
    }
    ZipFile.extract(dir + "/a.zip", out.getPath());
    assertEquals("a.txt", new String(Files.readAllBytes(new File(out, "a.txt").toPath())));
    // The ".." entry must not appear next to the target folder.
    assertFalse(new File(dir, "evil.txt").exists());
    assertEquals("d/e/b.txt", new String(Files.readAllBytes(new File(out, "d/e/b.txt").toPath())));
  }
}
