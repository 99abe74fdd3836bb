/*
 * Checks that Growl is running, registers three notification types, then sends one "Build
 * Complete" notification titled and described by the first two arguments.
 */
import java.util.List;
import java.util.Vector;

import info.growl.Growl;
import info.growl.GrowlException;
import info.growl.Notification;
import info.growl.NotificationType;

/**
 * Registers "GrowlSample" with Growl and sends one notification whose title and description are the two arguments.
 */
public class GrowlSample {

	public static void main(String[] args) throws GrowlException {
		// Returning early skips registration and sending.
		if (!Growl.isGrowlRunning()) {
			System.out.println("Growl is not running.");
			return;
		}

		List<NotificationType> types = new Vector<NotificationType>();
		types.add(new NotificationType("Test Notification", true));
		types.add(new NotificationType("Build Complete", true));
		types.add(new NotificationType("Other Notification", true));
		Growl.registerApplication("GrowlSample", types, "Safari");

		// Needs at least two arguments; with fewer, args[1] throws only after registration has
		// happened.
		Growl.notify(new Notification("GrowlSample", "Build Complete", args[0], args[1]));
		System.out.println(new StringBuilder("Sent \"Build Complete\": ").append(args[0]).append(" - ").append(args[1]).toString());
	}
}
