package com.valrora.tools;

import com.valrora.mobilecommande.SysTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

/**
 * File and folder helpers: copy, recursive delete, zip / unzip.
 */
public class FileDirOperator {

	private static Logger log = Logger.getLogger(FileDirOperator.class);

	public static void copyFile(File source, File dest) throws IOException {
		SysTools.copyFile(source, dest);
	}

	/** Delete a file, or a folder together with all its files and subfolders */
	public static void deleteFileOrDir(File file) {
		// listFiles is null for a plain file or an unreadable folder, which ends the recursion
		// there.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteFileOrDir(f);
			}
		}
		// Children are removed first because a folder can only be deleted once it is empty. The
		// result of delete is not checked.
		file.delete();
	}

	public static void deleteFileOrDir(String path) {
		deleteFileOrDir(new File(path));
	}

	/** Delete the files or folders of dir whose name matches, see StrUtils.accordWithMethod */
	public static void deleteFilesOrDirsByFilter(String dir, int method, String start, String contains, String end) {
		// A missing path, or a path that is not a folder, deletes nothing.
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (StrUtils.accordWithMethod(f.getName(), method, start, contains, end)) {
				deleteFileOrDir(f);
			}
		}
	}

	/** mkdirs, replacing a file of the same name */
	public static boolean makeDirForce(String dir) {
		File f = new File(dir);
		// A file with the folder's name would make mkdirs fail, so it is removed first.
		if (f.isFile()) {
			f.delete();
		}
		// True when the folder already existed or was created now.
		return f.isDirectory() || f.mkdirs();
	}

	/**
	 * Copy a folder: includeSrcFolder true creates dst/&lt;srcName&gt;/..., false copies the content into dst.
	 */
	public static boolean copyDir(String src, String dst, boolean includeSrcFolder) {
		Path source = Paths.get(src);
		// For example, src /a/b and dst /c give /c/b/... when includeSrcFolder is true, and /c/...
		// when it is false.
		Path target = includeSrcFolder ? Paths.get(dst, source.getFileName().toString()) : Paths.get(dst);
		try (Stream<Path> paths = Files.walk(source)) {
			// Files.walk returns a folder before its content, so each parent exists before its
			// files are copied. The source itself maps to target and is created first.
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path t = target.resolve(source.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(t);
				} else {
					Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
				}
			}
			return true;
		} catch (IOException e) {
			log.error("Copy dir failed: " + src + " -> " + dst, e);
			return false;
		}
	}

	/** Zip srcDir into zipFile; entries start with the name of srcDir */
	public static void compress(String zipFile, String srcDir) throws IOException {
		Path source = Paths.get(srcDir);
		// The walk stream is closed together with the zip.
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile)); Stream<Path> paths = Files.walk(source)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				if (!Files.isDirectory(p)) {
					// Names are relative to the parent of srcDir, so /x/data/a.txt becomes
					// data/a.txt. Backslashes become '/'. Folders get no entry, so empty folders
					// are left out of the zip.
					zos.putNextEntry(new ZipEntry(source.getParent().relativize(p).toString().replace('\\', '/')));
					Files.copy(p, zos);
					zos.closeEntry();
				}
			}
		}
	}

	/** Unzip x/&lt;name&gt;.zip into x/&lt;name&gt;/, whether or not the entries start with &lt;name&gt;/ */
	public static boolean unzip(String zipFile) {
		File zip = new File(zipFile);
		// For example, backup.zip gives the prefix "backup/".
		String prefix = zip.getName().replaceAll("\\.zip$", "") + "/";
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zip))) {
			String root = new File(zip.getParentFile(), prefix).getCanonicalPath() + File.separator;
			for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry()) {
				String name = entry.getName().replace('\\', '/');
				// Entries lacking the prefix get it, so both zip layouts land in the same folder.
				File target = new File(zip.getParentFile(), name.startsWith(prefix) ? name : prefix + name);
				// Entries whose canonical path leaves x/<name>/, for example through "..", end the
				// unzip with false. The trailing separator keeps x/backup2 from passing as being
				// inside x/backup.
				if (!(target.getCanonicalPath() + File.separator).startsWith(root)) {
					throw new IOException("Invalid zip entry: " + name);
				}
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					// Parent folders are created here because a file entry can come without an
					// entry for its folder.
					target.getParentFile().mkdirs();
					Files.copy(zis, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
			return true;
		} catch (IOException e) {
			log.error("Unzip failed: " + zipFile, e);
			return false;
		}
	}
}
