/*
 * Checked exception carrying a message for failures while building or running Growl scripts.
 */
package info.growl;

public class GrowlException extends Exception {
	private static final long serialVersionUID = 1L;

	public GrowlException(String message) {
        super(message);
	}
}
