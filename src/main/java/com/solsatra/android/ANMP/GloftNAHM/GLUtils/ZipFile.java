package com.solsatra.android.ANMP.GloftNAHM.GLUtils;

import com.solsatra.android.ANMP.GloftNAHM.installer.GameInstaller;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipFile {
	
	public static void extract(String inputZIPFile, String ouputFolder){
	    int BUFFER = 1024;
	    try {
	        byte data[] = new byte[BUFFER];
	        FileInputStream fis = new FileInputStream(inputZIPFile);
	        ZipInputStream zis = new ZipInputStream(fis);
	        ZipEntry entry = null;
	        while((entry = zis.getNextEntry()) != null) {
	            String currentEntry = entry.getName();
	            File destFile = new File(currentEntry);
	            if (destFile.getParent() == null && destFile.isDirectory()) {
	                break;
	            }
	            // An entry such as "../x" resolves outside the output folder and is skipped rather
	            // than written.
	            if (!isInsideFolder(ouputFolder + "/", ouputFolder + "/" + currentEntry)) {
	                continue;
	            }
	            if (entry.isDirectory()) { new File(ouputFolder + "/" + currentEntry).mkdirs(); continue; }
	            new File(ouputFolder + "/" + currentEntry).getParentFile().mkdirs();
	            FileOutputStream fos = new FileOutputStream(ouputFolder + "/" + currentEntry);
	            int count = 0;
	            // read returns -1 at the end of the current entry only, so each file receives
	            // exactly that entry's bytes.
	            while ((count = zis.read(data, 0, BUFFER)) >= 0) {
	                fos.write(data, 0, count);
	            }
	            fos.close();
	            zis.closeEntry();
	        }
	        zis.close();

	    } catch (Exception e) {
	    }    
	}


	public static boolean unZip(com.solsatra.android.ANMP.GloftNAHM.installer.utils.PackFile data, String outputFolder) {
	  String extractFrom = data.getFileName();
	  // Normalises the folder by dropping leading dot-backslash prefixes, turning backslashes into
	  // slashes and adding a trailing slash, so .\data\pack becomes data/pack/.
	  String folder = data.getFolder().replace(".\\\\", "").replace(".\\", "").replace("\\", "/") + "/";
	  String extractTo;
	  boolean success = false;
	  java.util.zip.ZipFile zipFile = null;

	  try {
	      extractFrom = outputFolder + "/" + folder + extractFrom;

	      zipFile = new java.util.zip.ZipFile(extractFrom);
	      Enumeration<? extends ZipEntry> zipFileEntries = zipFile.entries();
	      while(zipFileEntries.hasMoreElements()) {

	          ZipEntry entry = zipFileEntries.nextElement();
	          String baseFolder;
	          // Shared libraries go to LIBS_PATH by entry name, and everything else goes under
	          // outputFolder/folder. baseFolder follows the same choice so the containment check
	          // matches the destination.
	          if (!entry.getName().endsWith(".so")) {
	        	  baseFolder = outputFolder + "/" + folder;
	        	  extractTo = outputFolder + "/" + folder + entry.getName();
	          } else {
	        	  baseFolder = GameInstaller.LIBS_PATH;
	        	  extractTo = GameInstaller.LIBS_PATH + entry.getName();
	          }
	          if (!isInsideFolder(baseFolder, extractTo)) {
	        	  continue;
	          }
	          if (entry.isDirectory()) { new File(extractTo).mkdirs(); continue; }
	          if (entry.getName().endsWith(".so")) {
	        	  // Each library is registered with GameInstaller before its file is written.
	        	  GameInstaller.addNativeLib(entry.getName());
	          }

	          File destFile  = new File(extractTo);

	          (new File(destFile.getParent())).mkdirs();
	          // An existing file is deleted and recreated, and a .so file is made executable
	          // before its bytes are written.
	          if (destFile.exists()) {      
	              destFile.delete();
	          }
	          destFile.createNewFile();
	          if (extractTo.endsWith(".so")) {
	        	  GameInstaller.makeLibExecutable(extractTo);
	          }

	          BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(entry));
	          int currentByte;
	          // establish buffer for writing file
	          byte buffer[] = new byte[16384];

	          // write the current file to disk
	          FileOutputStream fos = new FileOutputStream(extractTo);
	          BufferedOutputStream bos = new BufferedOutputStream(fos, 16384);

	          // read and write until last byte is encountered
	          while ((currentByte = is.read(buffer, 0, 16384)) != -1) {
	        	  bos.write(buffer, 0, currentByte);
	          }
	          bos.flush();
	          bos.close();
	          fos.close();
	          is.close();
	      }
	      // clean up
	      (new File(extractFrom)).delete();
	      // Success is set only after every entry is written and the archive deleted; any
	      // exception skips this and the method returns false.
	      success = true;
	  } catch (IOException e) {
	  } catch (Exception e) {
	  } finally {
	      // The ZipFile is closed on every outcome, and errors from close are ignored.
	      try { if (zipFile != null) zipFile.close(); } catch (IOException e) { }
	  }
	  return success;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links, so "out/a/../../b" is rejected. The base
	 * itself counts as inside, and the separator-terminated prefix keeps "out2" from matching base
	 * "out".
	 */
	private static boolean isInsideFolder(String baseFolder, String target) throws IOException {
	  String base = new File(baseFolder).getCanonicalPath();
	  String path = new File(target).getCanonicalPath();
	  String prefix = base.endsWith(File.separator) ? base : base + File.separator;
	  return path.equals(base) || path.startsWith(prefix);
	}
}
