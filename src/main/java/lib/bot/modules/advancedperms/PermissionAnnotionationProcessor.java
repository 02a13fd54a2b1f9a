/*
 * Reflectively checks how many arguments a command received against the bounds declared on its
 * handler method.
 */
package lib.bot.modules.advancedperms;

import java.lang.reflect.Method;
import java.util.List;

import lib.bot.cmd.AbstractCommand;
import lib.bot.cmd.annotation.Args;

import net.dv8tion.jda.api.events.message.MessageReceivedEvent;

/**
 * Checks a command's argument count against the {@link Args} annotation on its
 * onCommand method.
 */
public class PermissionAnnotionationProcessor {

	/**
	 * Looks up the public onCommand(MessageReceivedEvent, String, String, List) method, inherited
	 * ones included. It accepts only when argsNew.size() lies within the Args min and max
	 * inclusive; e.g. min 1 and max 2 with three args gives false. No annotation gives true, and a
	 * missing method prints the trace and gives false.
	 */
	public static boolean checkPermission(AbstractCommand cmd, List<String> argsNew) {
		try {

			Method m = cmd.getClass().getMethod("onCommand", MessageReceivedEvent.class, String.class, String.class,
					List.class);

			Args arg = m.getAnnotation(Args.class);
			if (arg != null) {
				if (!(arg.min() <= argsNew.size() && arg.max() >= argsNew.size())) {
					return false;
				}

			}

			return true;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return false;
		}
	}

}
