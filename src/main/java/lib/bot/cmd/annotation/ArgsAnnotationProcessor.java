/*
 * Checks by reflection whether a command's argument list fits the bounds of the Args annotation on
 * its onCommand method.
 */
package lib.bot.cmd.annotation;

import java.lang.reflect.Method;
import java.util.List;

import lib.bot.cmd.AbstractCommand;

import net.dv8tion.jda.api.events.message.MessageReceivedEvent;

public class ArgsAnnotationProcessor {

    public static boolean checkValidArgs(AbstractCommand cmd, List<String> argsNew) {
        try {
            // getMethod finds only a public method with exactly this parameter list; if none
            // exists, the stack trace is printed and the check returns false.
            Method m = cmd.getClass().getMethod("onCommand", MessageReceivedEvent.class, String.class, String.class, List.class);

            Args arg = m.getAnnotation(Args.class);
            if (arg == null) {
                return true;
            }

            // The bounds are inclusive: with min 1 and max 5, sizes 1 through 5 pass and sizes 0
            // or 6 fail.
            if (!(arg.min() <= argsNew.size() && arg.max() >= argsNew.size())) {
                return false;
            }
            return true;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return false;
    }

}
