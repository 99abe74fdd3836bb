/*
 * Mutable pair of a notification name and whether it starts enabled; registerApplication puts
 * every name in the all-notifications list and only the enabled ones in the default list.
 */
package info.growl;

public class NotificationType {

	private String notificationName = null;
	private boolean enabledByDefault = false;

	public NotificationType(String notificationName, boolean enabledByDefault) {
		this.notificationName = notificationName;
		this.enabledByDefault = enabledByDefault;
	}

	public String getNotificationName() {
		return this.notificationName;
	}

	public void setNotificationName(String notificationName) {
		this.notificationName = notificationName;
	}

	public boolean isEnabledByDefault() {
		return this.enabledByDefault;
	}

	public void setEnabledByDefault(boolean enabledByDefault) {
		this.enabledByDefault = enabledByDefault;
	}

}
