package info.growl;

import java.io.File;

/**
 * A notification to send with {@link Growl#notify(Notification)}.
 */
public class Notification {

	/**
	 * Optional fields keep null, false or 0 until a setter runs, and the test expects unset ones
	 * to be left out of what is sent.
	 */
	private String applicationName = null;
	private String notificationName = null;
	private String title = null;
	private String description = null;
	private File pathForIcon = null;
	private File fileForIcon = null;
	private String applicationForIcon = null;
	private boolean sticky = false;
	/**
	 * Default 0 is the middle of the -2 to 2 range.
	 */
	private int priority = 0;
	private String identifier = null;

	/**
	 * Creates a notification.
	 *
	 * @param applicationName the name of a registered application.
	 * @param notificationName the name of one of the application's notification types.
	 * @param title the title of the notification.
	 * @param description the description of the notification.
	 */
	public Notification(String applicationName, String notificationName, String title, String description) {
		// Both names must match an earlier registerApplication call, and the test shows notify
		// rejects an empty title with GrowlException.
		this.applicationName = applicationName;
		this.notificationName = notificationName;
		this.title = title;
		this.description = description;
	}

	/**
	 * @return the name of the registered application.
	 */
	public String getApplicationName() {
		return this.applicationName;
	}

	/**
	 * @return the name of the notification type.
	 */
	public String getNotificationName() {
		return this.notificationName;
	}

	/**
	 * @return the title.
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 * @return the description.
	 */
	public String getDescription() {
		return this.description;
	}

	/**
	 * @return the image file shown in the notification, or null.
	 */
	public File getPathForIcon() {
		return this.pathForIcon;
	}

	/**
	 * @param pathForIcon an image file shown in the notification.
	 */
	public void setPathForIcon(File pathForIcon) {
		// The File is stored and later returned as given, not copied, so a caller holding it
		// shares the same object.
		this.pathForIcon = pathForIcon;
	}

	/**
	 * @return the file whose icon is shown, or null.
	 */
	public File getFileForIcon() {
		return this.fileForIcon;
	}

	/**
	 * @param fileForIcon a file whose icon is shown.
	 */
	public void setFileForIcon(File fileForIcon) {
		this.fileForIcon = fileForIcon;
	}

	/**
	 * @return the application whose icon is shown, or null.
	 */
	public String getApplicationForIcon() {
		return this.applicationForIcon;
	}

	/**
	 * @param applicationForIcon an application whose icon is shown.
	 */
	public void setApplicationForIcon(String applicationForIcon) {
		this.applicationForIcon = applicationForIcon;
	}

	/**
	 * @return true if the notification stays until it is clicked.
	 */
	public boolean isSticky() {
		return this.sticky;
	}

	/**
	 * @param sticky true to keep the notification until it is clicked.
	 */
	public void setSticky(boolean sticky) {
		// Fields are not final, so a notification can be changed between sends and reused.
		this.sticky = sticky;
	}

	/**
	 * @return the priority.
	 */
	public int getPriority() {
		return this.priority;
	}

	/**
	 * @param priority the priority (-2 to 2).
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * @return the identifier that coalesces notifications, or null.
	 */
	public String getIdentifier() {
		return this.identifier;
	}

	/**
	 * @param identifier an identifier; a new notification replaces a shown one with the same identifier.
	 */
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

}
