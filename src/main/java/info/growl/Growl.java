/*
 * Drives Growl by building AppleScript text and piping it to the osascript command-line tool.
 * registerApplication and notify each first call isGrowlRunning, which runs a small System Events
 * script of its own. When that reports false, they return quietly, so their argument checks only
 * happen while Growl is running. Otherwise both validate their input and build a tell block for
 * GrowlHelperApp, passing every user string through escapeForScript. They then hand the block to
 * runScript, which returns the tool's standard output or throws GrowlException on a nonzero exit.
 */
package info.growl;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * A Growl notification class for Java.<br>
 * <br>
 * Example:<br>
 * <pre>
 * <code>
 * List<NotificationType> types = new Vector<NotificationType>();
 * types.add(new NotificationType("Test Notification", true));
 * types.add(new NotificationType("Build Complete", true));
 * types.add(new NotificationType("Other Notification", true));
 * Growl.registerApplication("GrowlSample", types , "Safari");
 * </code>
 * </pre><br>
 * <br>
 * Scripts are run through the OSA Script command.
 *
 */
public class Growl {
	/**
	 * When true, runScript echoes the script, each output line and the exit value to standard
	 * output.
	 */
	private static boolean DEBUG_MODE = false;

	/**
	 * Path to the script tool, overridable with the growl.osascript system property and read once
	 * when the class loads.
	 */
	private final static String OSA_SCRIPT_COMMAND = System.getProperty("growl.osascript", "/usr/bin/osascript");
	/**
	 * Language name passed after -l, so the tool reads its standard input as AppleScript.
	 */
	private final static String OSA_SCRIPT_AS = "AppleScript";

	/**
	 * Registers the application to Growl.
	 *
	 * @param applicationName an application name to display in the notification.
	 * @param notificationTypes a list of notification type objects.
	 * @throws GrowlException an error occurred when registering an application.
	 */
	public static void registerApplication(String applicationName, List<NotificationType> notificationTypes) throws GrowlException {
		// A null icon makes the three-argument form leave out the icon clause entirely.
		registerApplication(applicationName, notificationTypes, null);
	}

	/**
	 * Registers the application to Growl with an icon.
	 *
	 * @param applicationName an application name to display in the notification.
	 * @param notificationTypes a list of notification type objects.
	 * @param icon an icon specifier for the notification (application name).
	 * @throws GrowlException an error occurred when registering an application.
	 */
	public static void registerApplication(String applicationName, List<NotificationType> notificationTypes, String icon) throws GrowlException {
		StringBuilder script = new StringBuilder();
		StringBuilder allNotificationsList = null;
		StringBuilder enabledNotificationsList = null;

		// if Growl is not running
		if (!isGrowlRunning()) {
			// Returning before validation means bad arguments go unreported whenever Growl is not
			// running.
			return;
		}

		if (applicationName == null || applicationName.equals("")) {
			throw new GrowlException("Application name must not be null or empty.");
		}

		if (notificationTypes == null) {
			throw new GrowlException("Notification types must not be null.");
		}

		// Builds AppleScript list literals; for types A (enabled) and B (disabled) the loop yields
		// {"A","B"} for all and {"A"} for defaults, and an empty list gives {} for both.
		allNotificationsList = new StringBuilder("{");
		enabledNotificationsList = new StringBuilder("{");
		if (notificationTypes.size() > 0) {
			for (int i = 0; i < notificationTypes.size(); i++) {
				allNotificationsList.append(new StringBuilder("\"").append(escapeForScript(notificationTypes.get(i).getNotificationName())).append("\",").toString());

				if (notificationTypes.get(i).isEnabledByDefault()) {
					enabledNotificationsList.append(new StringBuilder("\"").append(escapeForScript(notificationTypes.get(i).getNotificationName())).append("\",").toString());
				}
			}
			// Every entry ends with a comma, so for a non-empty list the last character here is
			// always one.
			allNotificationsList.deleteCharAt(allNotificationsList.length() - 1);
			// drop the trailing comma only; the list may have no enabled entries
			if (enabledNotificationsList.charAt(enabledNotificationsList.length() - 1) == ',') {
				enabledNotificationsList.deleteCharAt(enabledNotificationsList.length() - 1);
			}
		}
		allNotificationsList.append("}");
		enabledNotificationsList.append("}");

		// make a script
		script.append("tell application \"GrowlHelperApp\"\n");
		// The escaped name sits inside quotes, so a quote within it cannot end the literal early.
		script.append(new StringBuilder("register as application \"").append(escapeForScript(applicationName)).append("\"").toString());
		if (notificationTypes != null) {
			script.append(new StringBuilder(" all notifications ").append(allNotificationsList).append(" default notifications ").append(enabledNotificationsList).toString());
		}
		if (icon != null) {
			// The icon argument is quoted as an application name in an icon of application clause,
			// not as a file path.
			script.append(new StringBuilder(" icon of application \"").append(escapeForScript(icon)).append("\"").toString());
		}
		script.append("\n");
		script.append("end tell");

		// run script
		runScript(script.toString());
	}

	/**
	 * Growl notification method.
	 *
	 * @param notification a Notification object.
	 * @throws GrowlException an error occurred when sending the notification.
	 */
	public static void notify(Notification notification) throws GrowlException {
		StringBuilder script = new StringBuilder();

		// if Growl is not running
		if (!isGrowlRunning()) {
			return;
		}

		// Each of the four text fields must be non-null and non-empty; the icons and the
		// identifier are optional.
		if (notification == null) {
			throw new GrowlException("Notification object must not be null or empty.");
		}
		if (notification.getNotificationName() == null || notification.getNotificationName().equals("")) {
			throw new GrowlException("Notification name must not be null.");
		}
		if (notification.getTitle() == null || notification.getTitle().equals("")) {
			throw new GrowlException("Notification title must not be null or empty.");
		}
		if (notification.getDescription() == null || notification.getDescription().equals("")) {
			throw new GrowlException("Description must not be null or empty.");
		}
		if (notification.getApplicationName() == null || notification.getApplicationName().equals("")) {
			throw new GrowlException("Application name must not be null or empty.");
		}

		// make a script
		script.append("tell application \"GrowlHelperApp\"\n");
		// Fields go in the fixed order name, title, description and application name, each quoted
		// and escaped.
		script.append(new StringBuilder("notify with name \"").append(escapeForScript(notification.getNotificationName())).append("\" ").append("title \"").append(escapeForScript(notification.getTitle())).append("\" ").append("description \"").append(escapeForScript(notification.getDescription())).append(
				"\" ").append("application name \"").append(escapeForScript(notification.getApplicationName())).append("\"").toString());

		// Icon clauses are independent; any combination of image, file icon and application icon
		// is appended in that order.
		if (notification.getPathForIcon() != null) {
			try {
				script.append(new StringBuilder(" image from location \"file://").append(escapeForScript(notification.getPathForIcon().getCanonicalPath())).append("\"").toString());
			} catch (IOException e) {
				throw new GrowlException(new StringBuilder("Could not get canonical path for icon file.\n\n").append(e.getMessage()).toString());
			}
		}

		if (notification.getFileForIcon() != null) {
			try {
				script.append(new StringBuilder(" icon of file \"file://").append(escapeForScript(notification.getFileForIcon().getCanonicalPath())).append("\"").toString());
			} catch (IOException e) {
				throw new GrowlException(new StringBuilder("Could not get canonical path for icon file.\n\n").append(e.getMessage()).toString());
			}
		}

		if (notification.getApplicationForIcon() != null) {
			script.append(new StringBuilder(" icon of application \"").append(escapeForScript(notification.getApplicationForIcon())).append("\"").toString());
		}
		// The boolean is appended as the literal true or false, which AppleScript reads directly;
		// priority is appended unquoted as its printed value.
		script.append(new StringBuilder(" sticky ").append(notification.isSticky()).toString());
		script.append(new StringBuilder(" priority ").append(notification.getPriority()).toString());
		// The identifier clause is written only for a non-empty identifier.
		if (!(notification.getIdentifier() == null || notification.getIdentifier().equals(""))) {
			script.append(new StringBuilder(" identifier \"").append(escapeForScript(notification.getIdentifier())).append("\"").toString());
		}

		script.append("\n");
		script.append("end tell");

		// run script
		runScript(script.toString());
	}

	/**
	 * Checks whether Growl is running.
	 *
	 * @return true if Growl is running.
	 */
	public static boolean isGrowlRunning() {
		boolean result = false;
		StringBuilder script = new StringBuilder();

		// make script
		script.append("tell application \"System Events\"\n");
		// The script evaluates to a boolean, which the tool prints as true or false on standard
		// output.
		script.append("return ((count of (every process whose name is \"GrowlHelperApp\")) > 0)\n");
		script.append("end tell");

		// run the script
		try {
			String scriptResult = runScript(script.toString());
			// Any output other than true, ignoring case, counts as not running.
			result = scriptResult.toLowerCase().equals("true");
		} catch (GrowlException e) {
			// A failed check is printed and treated as not running, so callers never see an
			// exception from here.
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	/**
	 * Runs one script to completion and returns its standard output with the final newline
	 * removed; on a nonzero exit the thrown message includes everything written to standard error.
	 */
	private static String runScript(String script) throws GrowlException {
		if (DEBUG_MODE) {
			System.out.println(script);
		}

		final StringBuilder result = new StringBuilder();
		final StringBuilder error = new StringBuilder();
		// The script is fed through standard input rather than passed as an argument.
		ProcessBuilder processBuilder = new ProcessBuilder(OSA_SCRIPT_COMMAND, "-l", OSA_SCRIPT_AS);
		Process process = null;

		try {
			process = processBuilder.start();
			BufferedOutputStream bos = new BufferedOutputStream(process.getOutputStream());
			final BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
			final BufferedReader ebr = new BufferedReader(new InputStreamReader(process.getErrorStream()));

			try {
				// Closing stdin after writing tells the tool the script is complete; without it
				// the tool would keep waiting for input and waitFor would not return.
				bos.write(script.getBytes(getASEncoding()));
				bos.flush();
				bos.close();

				// Standard output and error are drained on separate threads, so a full pipe buffer
				// cannot stall the child process while this thread waits for it.
				Thread stdinRead = new Thread() {
					public void run() {
						if (DEBUG_MODE) {
							System.out.println("stdin reading thread started.");
						}
						String line = null;
						try {
							while ((line = br.readLine()) != null) {
								result.append(new StringBuilder(line).append("\n").toString());
								if (DEBUG_MODE) {
									System.out.println(new StringBuilder("stdin:").append(line).toString());
								}
							}
							if (result.length() > 0) {
								// Each line was appended with a newline, so this strips only the
								// last one; the buffer is shared with the calling thread, which
								// reads it after join.
								result.deleteCharAt(result.length() - 1);
							}
						} catch (IOException e) {
						}
					}
				};

				Thread stderrRead = new Thread() {
					public void run() {
						if (DEBUG_MODE) {
							System.out.println("stderr reading thread started.");
						}
						String line = null;
						try {
							while ((line = ebr.readLine()) != null) {
								error.append(new StringBuilder(line).append("\n").toString());
								if (DEBUG_MODE) {
									System.out.println(new StringBuilder("stderr:").append(line).toString());
								}
							}
							if (error.length() > 0) {
								error.deleteCharAt(error.length() - 1);
							}
						} catch (IOException e) {
						}
					}
				};

				stdinRead.start();
				stderrRead.start();

				// waitFor alone is not enough because the reader threads may still be copying
				// buffered output, so both are joined before result or error is read.
				process.waitFor();
				// wait until all output has been read
				stdinRead.join();
				stderrRead.join();

				if (DEBUG_MODE) {
					System.out.println(new StringBuilder("exit value:").append(process.exitValue()).toString());
				}

				// Only the exit status decides failure; text on standard error with exit status 0
				// is ignored.
				if (process.exitValue() != 0) {
					throw new GrowlException(new StringBuilder("Script error:").append(error).toString());
				}

			} catch (IOException e) {
				throw new GrowlException(new StringBuilder("An error has occured when communicating with OSA Script command.\n").append(e.getMessage()).toString());
			} catch (InterruptedException e) {
				throw new GrowlException("An error has occured when waiting for script process.");
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
					}
				}
				if (ebr != null) {
					try {
						ebr.close();
					} catch (IOException e) {
					}
				}
			}
		} catch (IOException e) {
			// Reached when the process cannot be started, for example when the tool path does not
			// exist.
			throw new GrowlException("An error has occured when making a process for OSA Script.");
		}

		return result.toString();
	}

	// escapes backslashes and double quotes for use inside an AppleScript string literal
	private static String escapeForScript(String string) {
		// Backslashes are doubled before quotes are escaped; the reverse order would double the
		// backslashes added for quotes. Example: a"b\ becomes a\"b\\.
		return string.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * Picks the charset for the script bytes from os.version: versions starting 10.0 through 10.4
	 * get SJIS, and anything else, such as 10.5.8, gets UTF-8.
	 */
	private static String getASEncoding() {
		if (System.getProperty("os.version").startsWith("10.0")) {
			return "SJIS";
		}
		// A regex instead of startsWith, so 10.1 and 10.1.5 match but 10.10 does not and falls
		// through to UTF-8.
		if (System.getProperty("os.version").matches("10\\.1(\\..*)?")) {
			return "SJIS";
		}
		if (System.getProperty("os.version").startsWith("10.2")) {
			return "SJIS";
		}
		if (System.getProperty("os.version").startsWith("10.3")) {
			return "SJIS";
		}
		// Tiger
		if (System.getProperty("os.version").startsWith("10.4")) {
			return "SJIS";
		}

		// Leopard and later
		return "UTF-8";
	}
}
