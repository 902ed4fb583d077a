/*
 * Starts the desktop tray client: it picks the work folder for the OS, prepares logging and extra
 * jars, loads settings and a stored remote key, and demands a successful login when no key is
 * stored. It then fills country and language on a first run, compiles report layouts and copies
 * data templates out of the program's resources, puts an icon with a popup menu in the system
 * tray, and starts the animation, daemon and backup threads. Timers then run clock and disk
 * checks, auto-update, an hourly backup and a daily temp cleanup. Every helper reads the static
 * workFolderPath, so systemDetectionAndSetting has to run before any of them.
 */
package com.valrora.mobilecommande;

import com.dtflys.forest.config.ForestConfiguration;
import com.dtflys.forest.utils.StringUtils;
import com.valrora.easyupdate.BackupAndReload;
import com.valrora.easyupdate.UpdateOperatorNew;
import com.valrora.mobilecommande.gui.LoginDialog;
import com.valrora.mobilecommande.gui.SysTrayAnimationRunnable;
import com.valrora.mobilecommande.gui.SystemTrayMenu;
import com.valrora.mobilecommande.tools.VIPFileBackupThread;
import com.valrora.simpleinvoice.InvoiceOperator;
import com.valrora.simpleinvoice.tools.IsoUnits;
import com.valrora.tools.DistributOutputStream;

import java.awt.AWTException;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import net.sf.jasperreports.engine.JasperCompileManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class Starter {
	/**
	 * Set once by systemDetectionAndSetting from os.name and copied into SysTools.IS_MAC before
	 * any SysTools work starts.
	 */
	public static boolean IS_MAC = false;
	/**
	 * Root for tmp, data, report and resource paths; it stays empty until
	 * systemDetectionAndSetting fills it, so main calls that method first.
	 */
	public static String workFolderPath = "";

	public static void main(String[] args) {
		systemDetectionAndSetting();
		// Writes a default log4j.properties when none exists, so the load below finds a file.
		setSystemLog();
		loadLibrary();

		loadOtherFile();

		DistributOutputStream.getInstance(workFolderPath);

		Logger log = Logger.getLogger(Starter.class);
		Properties props = new Properties();
		try {
			props.load(new FileInputStream(workFolderPath + "//data//log4j.properties"));
			PropertyConfigurator.configure(props);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// SysTools builds its paths from these copies, so they are set before the first SysTools
		// call below.
		SysTools.currentWorkingFolder = workFolderPath;
		SysTools.IS_MAC = IS_MAC;

		log.info("-                                                      -");
		log.info("--------------------------------------------------------");
		log.info("-                                                       ");
		log.info("-                    Starting System                    ");
		log.info("-         --------     " + SysTools.version + "     --------         ");
		log.info("-         --------  Java Version: " + System.getProperty("java.specification.version")
				+ "  --------         ");
		log.info("-                                                       ");
		log.info("--------------------------------------------------------");
		log.info("-                                                      -");
		log.info("-         --------  Java Home: " + System.getProperty("java.home") + "  --------         ");
		log.info("-         --------  Java Version: " + System.getProperty("java.version") + "  --------         ");
		log.info("-         --------  Thread Name: " + Thread.currentThread().getName() + "  --------         ");

		// A profile counts as new when neither settings.properties nor user_settings.properties
		// exists; later steps then seed country and language.
		boolean bNewProfile = false;
		File local_prop_file = new File(SysTools.currentWorkingFolder + "/data/settings.properties");
		if (!local_prop_file.exists()) {
			local_prop_file = new File(SysTools.currentWorkingFolder + "/data/user_settings.properties");
			if (!local_prop_file.exists()) {
				bNewProfile = true;
			}
		}

		// The key is fetched before the login check further down, which shows the login dialog
		// when there is no key or its text is empty.
		TestKey tk = SysTools.getRemoteApi().getKey();
		log.info("---First Load Settings successfully---");

		// A pending tmp/starter.exe is either discarded or handed to resource/ExeReplacer.jar. The
		// current starter.exe size is divided by 1024 as a long, so 150000 bytes gives 146 KB and
		// starts the replacer, while anything under 102400 bytes deletes the pending file.
		File starterExe = new File(SysTools.currentWorkingFolder + "/tmp/starter.exe");
		File oldStarterExe = new File(SysTools.currentWorkingFolder + "/starter.exe");
		double kiloBytes = (oldStarterExe.length() / 1024);
		if (starterExe.exists()) {
			if (kiloBytes < 100) {
				starterExe.delete();
			} else {
				try {
					ProcessBuilder pb = new ProcessBuilder("java", "-jar", "resource/ExeReplacer.jar",
							SysTools.currentWorkingFolder);
					pb.directory(new File(SysTools.currentWorkingFolder));
					pb.start();
					// The process exits right after starting the replacer. If the start throws,
					// startup simply continues.
					System.exit(0);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		String lang1 = SysTools.getSetting("language");
		// A stored CN is rewritten to ZH and saved before the default-language check runs.
		if (lang1 != null && lang1.equalsIgnoreCase("CN")) {
			SysTools.setSetting("language", "ZH");
			SysTools.saveSettings();
		}
		System.out.println("Language:" + System.getProperty("user.language"));

		lang1 = SysTools.getSetting("language");
		// With no language stored, only FR, ZH, ES and IT are taken from user.language,
		// uppercased; any other value gives EN. For example, "fr" becomes FR and "de" becomes EN.
		if (lang1 == null || lang1.length() == 0) {
			bNewProfile = true;

			String lang = System.getProperty("user.language", "EN");
			if (!lang.equalsIgnoreCase("FR") && !lang.equalsIgnoreCase("zh") && !lang.equalsIgnoreCase("es")
					&& !lang.equalsIgnoreCase("it"))
				SysTools.setSetting("language", "EN");
			else
				SysTools.setSetting("language", lang.toUpperCase());
			SysTools.saveSettings();
		}

		// Each java.util.Timer created here runs its tasks on its own non-daemon thread, which
		// keeps the JVM alive after main returns. A delay of 0 runs checkTime at once, off the
		// main thread.
		Timer timerTimeCheck = new Timer();
		timerTimeCheck.schedule(new TimerTask() {
			@Override
			public void run() {
				SysTools.checkTime();
			}
		}, 0);

		if (tk == null || tk.getKey().equalsIgnoreCase("")) {
			LoginDialog loginDlg = new LoginDialog(null);
			loginDlg.setVisible(true);
			if (!loginDlg.isSucceeded()) {
				System.exit(0);
			}
		}

		// Country setup runs on a new profile or a blank bliv_comp_country. It tries the company's
		// ISO code, then the code mapped from the old country name, then GB, and sets the UI
		// language to that country's default.
		if (bNewProfile || StringUtils.isBlank(SysTools.getSetting("bliv_comp_country"))) {
			if (SysTools.getRemoteApi().getCompanyInformation() != null) {
				String iso = SysTools.getRemoteApi().getCompanyInformation().getCountryIso();
				if (StringUtils.isBlank(iso)) {
					String country = SysTools.getRemoteApi().getCompanyInformation().getCountry();
					iso = IsoUnits.switchIsoAndOldCountryName(country);
				}
				if (iso == null) {
					log.info("---初始化 iso is null, use default iso -----");
					iso = "GB";
				}
				SysTools.setSetting("bliv_comp_country", iso);
				SysTools.setSetting("language", IsoUnits.getCountries().get(iso).getDefaultUILangIso());
				SysTools.loadLanguage();
				SysTools.loadDefaultSettings(false);
			}
		}

		extractReportLayout();

		log.info("---Country: " + SysTools.getCountryNameEnFromSettings() + ", Language: "
				+ SysTools.getSetting("language"));

		// mc_generation defaults to "0", which logs MC1; any other number logs MC2.
		SysTools.mcGeneration = Integer.parseInt(SysTools.getSetting("mc_generation", "0"));
		log.info("MC Client Version: " + (SysTools.mcGeneration == 0 ? "MC1" : "MC2"));

		// The client lives only in the tray, so it exits when no tray is available.
		if (!SystemTray.isSupported()) {
			JOptionPane.showMessageDialog(null, "SystemTray is not supported");
			System.exit(0);
		}

		ImageIcon icon = null;

		if (SysTools.IS_MAC) {
			icon = new ImageIcon(Starter.class.getResource("image/mc.png"));
		} else {
			icon = new ImageIcon(Starter.class.getResource("image/work (1).png"));
		}

		TrayIcon trayIcon = new TrayIcon(icon.getImage());

		trayIcon.setImageAutoSize(true);

		SystemTray tray = SystemTray.getSystemTray();

		SystemTrayMenu sMenu = new SystemTrayMenu();

		trayIcon.setPopupMenu(sMenu);

		SysTools.setMenu(sMenu);

		try {
			tray.add(trayIcon);
		} catch (AWTException e) {
			e.printStackTrace();
		}

		DocumentProcessor requester = SysTools.getDocumentProcessor();

		// The popup menu is filled from the processor's order cache before the icon is stored in
		// SysTools.
		sMenu.reloadLatestOrder(requester.getOrderCache());

		SysTools.setTrayIcon(trayIcon);

		if (!IS_MAC)
			trayIcon.displayMessage(SysTools.getLang("hello"), SysTools.version, TrayIcon.MessageType.INFO);

		SysTrayAnimationRunnable animationRunnable = new SysTrayAnimationRunnable(trayIcon);
		Thread animation = new Thread(animationRunnable);

		animation.start();

		SysTools.setAnimationThread(animationRunnable);

		Thread requesterThread = new Thread(new McDaemon());
		requesterThread.start();

		VIPFileBackupThread vipFileBackupThread = new VIPFileBackupThread();
		vipFileBackupThread.start();

		// last_version_mc is written only by the hourly task below. A launch of a new version
		// therefore sees a differing value and sets versionUpdated, while the next launch compares
		// equal.
		SysTools.versionLast = SysTools.getSetting("last_version_mc", "MC 2.8.0.0");
		String curVersion = SysTools.version;

		if (curVersion.compareTo(SysTools.versionLast) != 0) {
			SysTools.versionUpdated = true;
		}

		Timer timerUpdate = new Timer();
		timerUpdate.schedule(new TimerTask() {
			@Override
			public void run() {
				// The first auto-update check runs 600000 ms (10 minutes) after startup.
				UpdateOperatorNew.getInstance().autoUpdateStart();
			}
		}, 600000);

		// Marks this start in yyyyMMddHHmmss form for the hourly task's elapsed-time test.
		SysTools.setSetting("start_time", SysTools.formatDate(new Date(), "yyyyMMddHHmmss"));
		SysTools.saveSettings();

		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				BackupAndReload.getInstance().autoBackup();
				SysTools.setSetting("last_version_mc", SysTools.version);
				SysTools.saveSettings();
				try {
					// The two stamps are subtracted as plain numbers. On the same day, 08:00:00
					// and 19:00:00 differ by 110000, which is over the 100000 limit (ten hours in
					// the HH digits). Any stamp from a later day is at least 1000000 greater.
					long start = Long.parseLong(SysTools.getSetting("start_time"));
					long now = Long.parseLong(SysTools.formatDate(new Date(), "yyyyMMddHHmmss"));

					int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
					// Together with the night window (21:00 to 06:59), this resets start_time and
					// triggers System.gc at most once per qualifying gap.
					if (now - start > 100000 && (hour > 20 || hour < 7)) {
						SysTools.setSetting("start_time", String.valueOf(now));
						SysTools.saveSettings();

						System.gc();
						log.info("---Backup and System.gc() successfully---");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 900000, 60 * 60 * 1000);

		Timer timerSpace = new Timer();
		timerSpace.schedule(new TimerTask() {
			@Override
			public void run() {
				SysTools.checkDisk();
			}
		}, 0);

		// The first cleanup is set for 17:40 today. If that time has already passed, Timer runs it
		// right away, and it repeats every 24 hours after that.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.set(Calendar.HOUR_OF_DAY, 17);
		calendar.set(Calendar.MINUTE, 40);
		calendar.set(Calendar.SECOND, 0);

		Date date = calendar.getTime();

		Timer timerCleanTmp = new Timer();
		timerCleanTmp.schedule(new TimerTask() {

			@Override
			public void run() {
				String tmpDir = SysTools.currentWorkingFolder + "/tmp/";
				SysTools.cleanTmpFolder(tmpDir);

			}
		}, date, 1000 * 60 * 60 * 24);

		if (IS_MAC) {
			// On macOS the user is prompted when the app bundle is not in /Applications; the
			// answer is not used.
			File mcApp = new File("/Applications/Mc.app");
			if (!mcApp.exists()) {
				JOptionPane.showConfirmDialog(null, SysTools.getLang("mc_app_is_not_in_applications"));
			}
		}
		// Italian setups with the XML option get a data/xmlinvoices folder ready.
		if (SysTools.isFromCountryAndXmlOpthionCheckFileExist("ITALY")) {
			File xmlFolder = new File(workFolderPath + "/data/xmlinvoices");
			if (!xmlFolder.exists()) {
				xmlFolder.mkdirs();
			}
		}
		SysTools.initAlarm();

		// Sets a global 150000 ms connect timeout and the okhttp3 backend for Forest HTTP clients.
		ForestConfiguration configuration = ForestConfiguration.configuration();
		configuration.setConnectTimeout(150000);
		configuration.setBackendName("okhttp3");

		InvoiceOperator.getInstance();

	}

	private static void loadOtherFile() {
		File noImageFile = new File(workFolderPath + "/tmp/no_image.jpg");
		// Copies the bundled placeholder image only when tmp/no_image.jpg is missing;
		// systemDetectionAndSetting performs the same check earlier.
		if (!noImageFile.exists()) {
			InputStream stream = Starter.class.getResourceAsStream("image/no_image.jpg");
			byte[] buffer = new byte[4096];
			int readBytes;
			try {
				FileOutputStream resStreamOut = new FileOutputStream(noImageFile);
				while ((readBytes = stream.read(buffer)) != -1) {
					resStreamOut.write(buffer, 0, readBytes);
				}
				resStreamOut.flush();
				resStreamOut.close();
				stream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	private static void loadLibrary() {

		// Only files directly in resource/ whose names end in .jar are added; subfolders are not
		// searched.
		File jarDir = new File(workFolderPath + "//resource//");

		if (jarDir.exists()) {
			File[] jarFiles = jarDir.listFiles();

			for (File file : jarFiles) {
				if (file.getName().endsWith(".jar")) {
					// alwayReload is false, so a jar already on the system class path is skipped.
					addJar("jar:file:\\" + file.getAbsolutePath() + "!/", false);
				}
			}
		}
	}

	private static void extractReportLayout() {
		File reportDir = new File(workFolderPath + "/report/");
		if (!reportDir.exists()) {
			reportDir.mkdirs();
		}
		File workspac = new File(workFolderPath + "/report/workspace/");
		if (!workspac.exists()) {
			workspac.mkdirs();
		}
		// layouts ship as .jrxml sources, compiled to report/<name>.jasper when missing; data templates go to data/
		for (String name : listResources("report/")) {
			File jasper = new File(reportDir, name.replace(".jrxml", ".jasper"));
			if (name.endsWith(".jrxml") && !jasper.exists()) {
				try (InputStream in = Starter.class.getResourceAsStream("report/" + name);
						OutputStream out = new FileOutputStream(jasper)) {
					JasperCompileManager.compileReportToStream(in, out);
				} catch (Exception e) {
					e.printStackTrace();
					// A half-written .jasper is removed, so the next start tries the compile
					// again.
					jasper.delete();
				}
			}
		}
		for (String name : listResources("data/")) {
			File dataFile = new File(workFolderPath + "/data/" + name);
			// Templates are copied only when absent, so data files the user has edited are never
			// overwritten.
			if (!dataFile.exists()) {
				dataFile.getParentFile().mkdirs(); // a template may sit in a subfolder, as data/alarm/siren.wav
				copyFromJarToDisk("data/" + name, dataFile);
			}
		}
	}

	/** names of the files under com/valrora/mobilecommande/<folder> in the program's jar or classes folder */
	private static List<String> listResources(String folder) {
		List<String> names = new ArrayList<String>();
		// Names are returned relative to this prefix. A jar entry
		// com/valrora/mobilecommande/report/a.jrxml yields a.jrxml, and nested entries keep their
		// subpath.
		String prefix = "com/valrora/mobilecommande/" + folder;
		try {
			// The code source is either a classes directory, as in an IDE run, or the program's
			// jar, and each case is read differently.
			File source = new File(Starter.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			if (source.isDirectory()) {
				// files only: com/valrora/mobilecommande/data/ is also the package of the data classes
				String[] files = new File(source, prefix).list((dir, n) -> new File(dir, n).isFile() && !n.endsWith(".class"));
				if (files != null) {
					names.addAll(Arrays.asList(files));
				}
			} else {
				try (JarFile jar = new JarFile(source)) {
					for (JarEntry entry : Collections.list(jar.entries())) {
						if (entry.getName().startsWith(prefix) && !entry.isDirectory() && !entry.getName().endsWith(".class")) {
							names.add(entry.getName().substring(prefix.length()));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return names;
	}

	private static void copyFromJarToDisk(String fromName, String toName) {
		InputStream jarInputStream = Starter.class.getResourceAsStream(fromName);
		File destinationFile = new File(toName);
		OutputStream outputStream;
		try {
			outputStream = new FileOutputStream(destinationFile);
			byte buffer[] = new byte[40960];
			int readByte;
			// Copies in 40960-byte chunks until read returns 0 or -1.
			while ((readByte = jarInputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, readByte);
			}
			outputStream.close();
			jarInputStream.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void setSystemLog() {
		File logDir = new File(workFolderPath + "//data//log");
		// Creates data/log first so the rolling appender's target folder exists.
		if (!logDir.exists()) {
			logDir.mkdirs();
		}

		File logProperties = new File(workFolderPath + "//data//log4j.properties");
		// The default is written only when the file is absent, so a user-edited log4j.properties
		// survives restarts.
		if (!logProperties.exists()) {

			Properties logProp = new Properties();
			logProp.setProperty("log4j.appender.R.layout.ConversionPattern",
					"%d{dd-MM-yyyy HH:mm:ss} [%-5p] * %m -at %c.%M(%F:%L)%n");

			// Root logger at INFO writes both to the console (A1) and to data/log/mc.log (R),
			// which rolls at 100KB and keeps 2 backups.
			logProp.setProperty("log4j.appender.R.File", workFolderPath + "//data//log//mc.log");
			logProp.setProperty("log4j.rootLogger", "INFO,R,A1");
			logProp.setProperty("log4j.appender.R.MaxFileSize", "100KB");
			logProp.setProperty("log4j.appender.R.layout", "org.apache.log4j.PatternLayout");
			logProp.setProperty("log4j.appender.R.MaxBackupIndex", "2");
			logProp.setProperty("log4j.appender.A1.layout.ConversionPattern",
					"%d{dd-MM-yyyy HH:mm:ss} [%-5p] * %m -at %c.%M(%F:%L)%n");
			logProp.setProperty("log4j.appender.A1.layout", "org.apache.log4j.PatternLayout");
			logProp.setProperty("log4j.appender.A1", "org.apache.log4j.ConsoleAppender");
			logProp.setProperty("log4j.appender.R", "org.apache.log4j.RollingFileAppender");
			try {
				FileOutputStream fileOut = new FileOutputStream(logProperties);
				logProp.store(fileOut, "log4j configuration");
				fileOut.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	private static void systemDetectionAndSetting() {
		String lcOSName = System.getProperty("os.name").toLowerCase();
		System.out.println(lcOSName);
		// Only an os.name beginning with "mac os x" selects the macOS branch.
		IS_MAC = lcOSName.startsWith("mac os x");

		if (IS_MAC) {
			System.out.println("MAC OS detected, turn on MAC version");
			// On macOS the data lives under the user's Library; on other systems it is the launch
			// directory (user.dir), so the program must be started from its install folder.
			workFolderPath = System.getProperty("user.home") + "/Library/MobileCommande";
			File workPlace = new File(workFolderPath);
			if (!workPlace.exists()) {
				workPlace.mkdirs();
			}
			// These properties are set before the look and feel is installed; a failure to install
			// it is printed and startup goes on.
			System.setProperty("apple.laf.useScreenMenuBar", "true");
			System.setProperty("com.apple.mrj.application.apple.menu.about.name", "MC");
			System.setProperty("awt.useSystemAAFontSettings", "on");
			System.setProperty("swing.aatext", "true");
			System.setProperty("awt.useSystemAAFontSettings", "on");
			try {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (UnsupportedLookAndFeelException e) {
				e.printStackTrace();
			}
		} else {
			workFolderPath = System.getProperty("user.dir");
			System.out.println("workFolderPath:" + workFolderPath);
		}

		// tmp is created here because loadOtherFile, the starter.exe check and the cleanup timer
		// all use it.
		File tmp = new File(workFolderPath + "/tmp");
		if (!tmp.exists()) {
			tmp.mkdirs();
		}
		File noImageFile = new File(workFolderPath + "/tmp/no_image.jpg");
		if (!noImageFile.exists()) {
			try {
				copyFromJarToDisk("image/no_image.jpg", noImageFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies a class-path resource, relative to this class's package, into the given file in
	 * 1024-byte chunks. Errors are printed and not thrown.
	 */
	public static void copyFromJarToDisk(String fromName, File destinationFile) {
		InputStream jarInputStream = Starter.class.getResourceAsStream(fromName);
		OutputStream outputStream;
		try {
			outputStream = new FileOutputStream(destinationFile);
			byte buffer[] = new byte[1024];
			int readByte;
			while ((readByte = jarInputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, readByte);
			}
			outputStream.close();
			jarInputStream.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when onlyone is unset; otherwise only a case-insensitive "true" gives true. The
	 * args parameter is not read.
	 */
	public static boolean isOneInstance(String[] args) {
		String b = SysTools.getSetting("onlyone");
		if (b == null) {
			return true;
		}
		return Boolean.parseBoolean(b);
	}

	// Adds the jar to the system class loader through its protected addURL method
	private static void addJar(String jarPath, boolean alwayReload) {
		try {
			Class[] parameters = new Class[] { URL.class };
			// A malformed path ends up in the catch below, so nothing is added.
			URL u = new URL(jarPath);

			URLClassLoader sysloader = (URLClassLoader) ClassLoader.getSystemClassLoader();
			URL[] urls = sysloader.getURLs();

			for (URL existU : urls) {
				// Path equality is tested with URL.sameFile, which ignores the fragment.
				if (existU.sameFile(u) && !alwayReload) {
					return;
				}
			}

			Class sysclass = URLClassLoader.class;
			Method method = sysclass.getDeclaredMethod("addURL", parameters);
			System.out.println(jarPath);
			method.setAccessible(true);
			method.invoke(sysloader, u);

		} catch (IOException | IllegalArgumentException | IllegalAccessException | InvocationTargetException
				| SecurityException | NoSuchMethodException | ClassCastException e) { // Java 9+: the system class loader is no URLClassLoader
		}
	}

}
