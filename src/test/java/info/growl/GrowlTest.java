/*
 * Tests Growl's register and notify calls end to end by checking the lines that a helper process
 * prints. A static block sets the growl.osascript property to a script under stubs. Each test that
 * needs a running Growl launches the helper, and each assertion reads the next line the helper
 * prints. The helper is destroyed after each test. The 20-second timeouts guard against readLine
 * blocking forever.
 */
package info.growl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

/**
 * Runs Growl against stubs/osascript and stubs/GrowlHelperApp.
 */
public class GrowlTest {
	static {
		// A static initializer sets the property before any test method runs; the relative path is
		// resolved against the working directory.
		System.setProperty("growl.osascript", new File("stubs/osascript").getAbsolutePath());
	}

	private Process growlHelperApp = null;
	private BufferedReader output = null;

	private void startGrowl() throws Exception {
		// redirectErrorStream merges the helper's stderr into the same stream, so one reader sees
		// every line it writes.
		growlHelperApp = new ProcessBuilder(new File("stubs/GrowlHelperApp").getAbsolutePath()).redirectErrorStream(true).start();
		output = new BufferedReader(new InputStreamReader(growlHelperApp.getInputStream(), "UTF-8"));
		// Blocks until the helper's first line, so the test goes on only once the helper is up.
		assertTrue(output.readLine().startsWith("GrowlHelperApp stand-in listening"));
	}

	@After
	public void stopGrowl() throws Exception {
		// Stays null for tests that never call startGrowl.
		if (growlHelperApp != null) {
			growlHelperApp.destroy();
			// Waiting for exit means a later test calling isGrowlRunning does not see a process
			// that is still shutting down.
			growlHelperApp.waitFor();
		}
	}

	@Test(timeout = 20000)
	public void registersAndNotifies() throws Exception {
		startGrowl();
		assertTrue(Growl.isGrowlRunning());
		Growl.registerApplication("Builder", Arrays.asList(new NotificationType("Build Complete", true), new NotificationType("Build Failed", false)), "Safari");
		// Only types built with true appear among the default notifications; names are quoted and
		// comma-separated, and fields are tab-separated.
		assertEquals("register as application=Builder\tall notifications=[\"Build Complete\", \"Build Failed\"]\tdefault notifications=[\"Build Complete\"]\ticon of application=Safari", output.readLine());

		// The quotes, backslash and non-ASCII text check that escaping and encoding survive the
		// trip to the helper.
		Notification notification = new Notification("Builder", "Build Complete", "Say \"done\" in C:\\build", "3 modules built, café ビルド完了");
		notification.setPathForIcon(new File("/tmp/image.png"));
		notification.setFileForIcon(new File("/tmp/icon.icns"));
		notification.setApplicationForIcon("Finder");
		notification.setSticky(true);
		notification.setPriority(2);
		notification.setIdentifier("build-1");
		// 10.10 through 10.15 take UTF-8 like any version after 10.4
		String osVersion = System.setProperty("os.version", "10.15.7");
		try {
			Growl.notify(notification);
		} finally {
			System.setProperty("os.version", osVersion);
		}
		assertEquals("notify with name=Build Complete\ttitle=Say \"done\" in C:\\build\tdescription=3 modules built, café ビルド完了\tapplication name=Builder"
				+ "\timage from location=file:///tmp/image.png\ticon of file=file:///tmp/icon.icns\ticon of application=Finder\tsticky=true\tpriority=2\tidentifier=build-1", output.readLine());
	}

	@Test(timeout = 20000)
	public void doesNothingWhileGrowlIsNotRunning() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		// Autoflush makes anything printed reach the buffer before it is read.
		System.setErr(new PrintStream(errors, true));
		try {
			assertFalse(Growl.isGrowlRunning());
			Growl.registerApplication("Builder", Collections.singletonList(new NotificationType("Build Complete", true)));
			Growl.notify(new Notification("Builder", "Build Complete", "title", "description"));
		} finally {
			System.setErr(err);
		}
		// An empty buffer shows that register and notify neither threw nor printed while Growl was
		// absent.
		assertEquals("", errors.toString());
	}

	@Test(timeout = 20000)
	public void rejectsInvalidArgumentsWhileGrowlRuns() throws Exception {
		startGrowl();
		assertThrows(GrowlException.class, () -> Growl.notify(null));
		assertThrows(GrowlException.class, () -> Growl.notify(new Notification("Builder", "Build Complete", "", "description")));
		assertThrows(GrowlException.class, () -> Growl.registerApplication("", Collections.<NotificationType> emptyList()));
		assertThrows(GrowlException.class, () -> Growl.registerApplication("Builder", null));

		Growl.registerApplication("Quiet", Collections.singletonList(new NotificationType("Build Complete", false)));
		// With no default types the list is empty, and with no icon application that field is left
		// out.
		assertEquals("register as application=Quiet\tall notifications=[\"Build Complete\"]\tdefault notifications=[]", output.readLine());
	}

}
