package com.valrora.control;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads and writes the Windows registry through the reg.exe command. */
public class WinRegistry {
	public static final int HKEY_LOCAL_MACHINE = 0x80000002;

	/** Returns the value, or null if the key or the value does not exist. */
	public static String readString(int hkey, String key, String valueName)
			throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		String[] out = reg("query", path(hkey, key), "/v", valueName);
		if (!out[0].equals("0")) {
			return null;
		}
		// a value line looks like "    Name    REG_SZ    data"
		Matcher m = Pattern.compile("^\\s*" + Pattern.quote(valueName) + "\\s+REG_\\w+\\s*(.*?)\\r?$",
				Pattern.MULTILINE | Pattern.CASE_INSENSITIVE).matcher(out[1]);
		return m.find() ? m.group(1) : null;
	}

	public static void createKey(int hkey, String key)
			throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		check(reg("add", path(hkey, key), "/f"), key);
	}

	public static void writeStringValue(int hkey, String key, String valueName, String value)
			throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		check(reg("add", path(hkey, key), "/v", valueName, "/t", "REG_SZ", "/d", value, "/f"), key);
	}

	private static String path(int hkey, String key) {
		if (hkey != HKEY_LOCAL_MACHINE) {
			throw new IllegalArgumentException("hkey=" + hkey);
		}
		return "HKLM\\" + key;
	}

	private static void check(String[] out, String key) {
		if (!out[0].equals("0")) {
			throw new IllegalArgumentException("rc=" + out[0] + " key=" + key + " " + out[1].trim());
		}
	}

	/** Runs reg.exe; returns {exit code, output}. Failing to run it (no Windows) is an InvocationTargetException. */
	private static String[] reg(String... args) throws InvocationTargetException {
		String[] cmd = new String[args.length + 1];
		cmd[0] = "reg";
		System.arraycopy(args, 0, cmd, 1, args.length);
		try {
			Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes());
			return new String[] { String.valueOf(p.waitFor()), out };
		} catch (IOException | InterruptedException e) {
			throw new InvocationTargetException(e);
		}
	}
}
