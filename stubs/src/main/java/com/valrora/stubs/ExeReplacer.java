package com.valrora.stubs;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the installer's launcher replacer, built to stubs/target/ExeReplacer.jar; copy it to
 * <work folder>/resource/ExeReplacer.jar. MC's start runs {@code java -jar resource/ExeReplacer.jar <work folder>}
 * and exits when an update has left a new launcher in tmp/starter.exe: this puts tmp/starter.exe in the place of
 * the work folder's starter.exe (removing it from tmp). It does not start a Windows launcher afterwards.
 */
public class ExeReplacer {

	public static void main(String[] args) throws Exception {
		Path work = Paths.get(args[0]);
		Files.move(work.resolve("tmp/starter.exe"), work.resolve("starter.exe"), StandardCopyOption.REPLACE_EXISTING);
	}
}
