/*
 * Drives start-up and sign-in the way Starter.main does them. Before each test, a BackOffice runs
 * on a free port with edited shop data, a temporary work folder gets a settings file whose api_url
 * points at it, and SysTools is aimed at that folder before loadSettings reads it. The first test
 * shows the modal LoginDialog on the test thread while a second thread types into it, answers the
 * error message and types again. That thread writes what it saw into a list, which is checked only
 * after join. The second test signs in directly through RemoteApi and checks that logOut forgets
 * the key locally and on the server.
 */
package com.valrora.mobilecommande;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.valrora.mobilecommande.gui.LoginDialog;
import com.valrora.stubs.BackOffice;

/** Start and sign-in as Starter.main runs them, against a back office started here with its own shop. */
class StartSignInTest {

	/**
	 * JUnit gives each test a fresh folder; it holds data/ with the settings file and, after
	 * extraction, report/.
	 */
	@TempDir
	Path workFolder;
	private BackOffice backOffice;

	@BeforeEach
	void startBackOfficeAndWorkFolder() throws Exception {
		JSONObject data = BackOffice.loadData();
		// put returns the shop object, so the chain sets the shop password the test later types
		// and the company name that the shop holds and later assertions compare.
		data.getJSONObject("shop").put("password", "quay-7").getJSONObject("company").put("name", "Quay Test Shop");
		// Port 0 lets the server choose a free port, which getPort reads back for api_url.
		backOffice = new BackOffice(0, data);
		backOffice.start();
		// The settings file lives under data/, so the folder must exist before the
		// FileOutputStream below opens it.
		new File(workFolder.toFile(), "data").mkdirs();
		Properties settings = new Properties();
		settings.setProperty("api_url", "http://127.0.0.1:" + backOffice.getPort() + "/index.php");
		settings.setProperty("language", "EN");
		// Only api_url and language are written, so no api_key exists and the first test starts
		// signed out.
		try (FileOutputStream out = new FileOutputStream(new File(workFolder.toFile(), "data/user_settings.properties"))) {
			settings.store(out, "");
		}
		// as Starter.main: the work folder, then the settings through RemoteApi.getKey()
		SysTools.currentWorkingFolder = workFolder.toString();
		SysTools.loadSettings();
	}

	@AfterEach
	void stopBackOffice() {
		backOffice.stop();
	}

	@Test
	@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void wrongPasswordIsRefusedThenTheRightOneStoresTheKey() throws Exception {
		// Precondition: with no api_key in the settings, RemoteApi holds no key.
		assertNull(SysTools.getRemoteApi().getKey());

		LoginDialog loginDlg = new LoginDialog(null);
		// The user thread fills this: index 0 the error text, index 1 the password text and
		// showing flag, or an exception text instead. It is read only after join.
		List<String> seen = new ArrayList<String>();
		// setVisible on a modal dialog blocks the test thread, so this thread plays the user while
		// it waits.
		Thread user = new Thread(() -> {
			try {
				waitFor(loginDlg::isShowing);
				type(loginDlg, "demo", "admin", "wrong");
				JOptionPane error = waitForMessage();
				seen.add(String.valueOf(error.getMessage()));
				// Setting the option pane's value closes its modal dialog; invokeAndWait does it
				// on the event thread.
				SwingUtilities.invokeAndWait(() -> error.setValue(JOptionPane.OK_OPTION));
				// The dialog is expected to empty the password field after the refusal; the wait
				// ends once the message is gone and the field is empty.
				waitFor(() -> !error.isShowing() && passwordField(loginDlg).getPassword().length == 0);
				// getText on an empty password field gives "", so the expected record is "|true".
				seen.add(passwordField(loginDlg).getText() + "|" + loginDlg.isShowing());
				// With the right password the dialog closes itself, which makes setVisible on the
				// test thread return.
				type(loginDlg, "demo", "admin", "quay-7");
			} catch (Exception e) {
				// On any failure, the exception text is recorded and the dialog is disposed, so
				// setVisible returns instead of blocking until the 60-second timeout.
				seen.add(e.toString());
				loginDlg.dispose();
			}
		});
		user.start();
		loginDlg.setVisible(true); // modal, as in Starter.main
		// Waits at most 10 seconds for the user thread.
		user.join(10000);

		assertEquals(SysTools.getLang("err_login"), seen.get(0));
		assertEquals("|true", seen.get(1)); // password emptied, the dialog still asks
		assertTrue(loginDlg.isSucceeded());
		// The key is read now so it can be compared with the stored file and with a fresh load
		// later.
		String key = SysTools.getRemoteApi().getKey().getKey();
		Properties saved = new Properties();
		try (FileInputStream in = new FileInputStream(new File(workFolder.toFile(), "data/user_settings.properties"))) {
			saved.load(in);
		}
		// Signing in writes the key and the account name back into data/user_settings.properties.
		assertEquals(key, saved.getProperty("api_key"));
		assertEquals("demo", saved.getProperty("api_account"));
		assertEquals("Quay Test Shop", SysTools.getRemoteApi().getCompanyInformation().getName());
		assertEquals("IE", SysTools.getRemoteApi().getCompanyInformation().getCountryIso());
		assertEquals(42, SysTools.getRemoteApi().getCompanyInformation().getShopId());
		// The payment names are filled from the back office during sign-in.
		assertEquals(List.of("CASH", "CARD", "BANK TRANSFER"), SysTools.getPayments().getPayments());

		// Starter's bliv_comp_country branch: the defaults take the company information
		SysTools.loadDefaultSettings(false);
		assertEquals("Quay Test Shop", SysTools.getSetting("bliv_comp_name"));
		// the layouts and data templates are extracted; the data package's classes are not data templates
		Starter.workFolderPath = workFolder.toString();
		// extractReportLayout is private and static, so it is reached through reflection and
		// invoked with a null target.
		Method extract = Starter.class.getDeclaredMethod("extractReportLayout");
		extract.setAccessible(true);
		extract.invoke(null);
		assertTrue(new File(workFolder.toFile(), "report/workspace").isDirectory());
		// Lists only names ending in .class in data/ and expects none.
		assertEquals(0, new File(workFolder.toFile(), "data").list((dir, name) -> name.endsWith(".class")).length);

		// the next start reads the stored key and does not ask again
		SysTools.loadSettings();
		assertEquals(key, SysTools.getRemoteApi().getKey().getKey());
	}

	@Test
	void logOutClearsTheKey() throws Exception {
		// Called before login, as TrayTestWork.start also does, because this test signs in without
		// the dialog.
		SysTools.getRemoteApi().switchToGoodHost();
		assertTrue(SysTools.getRemoteApi().login("demo", "admin", "quay-7"));
		String key = SysTools.getRemoteApi().getKey().getKey();
		assertNotNull(SysTools.getRemoteApi().getCompanyInformation());

		SysTools.getRemoteApi().logOut();

		assertNull(SysTools.getRemoteApi().getKey());
		assertNull(SysTools.getRemoteApi().getCompanyInformation());
		SysTools.loadSettings(); // the next start asks again
		assertNull(SysTools.getRemoteApi().getKey());
		// the back office has dropped the key: a request with it is refused
		SysTools.setSetting("api_key", key);
		// A null answer means the back office refused the dropped key.
		assertNull(SysTools.getRemoteApi().getCompanyInformation());
		// A wrong password makes login return false rather than throw.
		assertFalse(SysTools.getRemoteApi().login("demo", "admin", "wrong"));
	}

	/**
	 * Fields are taken in depth-first component order: the first text field is the account and the
	 * second is the user. This depends on the dialog's layout.
	 */
	private static void type(LoginDialog dlg, String account, String user, String password) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			List<JTextField> fields = all(dlg, JTextField.class);
			fields.get(0).setText(account);
			fields.get(1).setText(user);
			passwordField(dlg).setText(password);
		});
		// Buttons are found by their language text "login", and every match is clicked.
		for (JButton b : all(dlg, JButton.class)) {
			if (SysTools.getLang("login").equals(b.getText())) {
				SwingUtilities.invokeLater(b::doClick); // the click may open a modal message
			}
		}
	}

	/**
	 * Takes the first password field found in depth-first order.
	 */
	private static JPasswordField passwordField(LoginDialog dlg) {
		return all(dlg, JPasswordField.class).get(0);
	}

	/**
	 * Scans all windows every 50 ms, for up to 200 rounds (about 10 seconds), for a showing
	 * JDialog that contains a JOptionPane, and returns that pane. The IllegalStateException on
	 * timeout reaches the user thread's catch.
	 */
	private static JOptionPane waitForMessage() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && !all((JDialog) w, JOptionPane.class).isEmpty()) {
					return all((JDialog) w, JOptionPane.class).get(0);
				}
			}
			Thread.sleep(50);
		}
		throw new IllegalStateException("no message shown");
	}

	/**
	 * Polls every 50 ms for at most 200 rounds, then returns whether or not the condition holds.
	 * The caller's next checks show a timeout.
	 */
	private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
	}

	/**
	 * Recurses depth-first in getComponents order, parent before children. A matching component
	 * that is also a Container is added and then searched too.
	 */
	private static <T extends Component> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(all((Container) c, type));
			}
		}
		return found;
	}
}
