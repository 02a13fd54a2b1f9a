/*
 * Runtime annotation giving the inclusive minimum and maximum argument count for a command's
 * onCommand.
 */
package lib.bot.cmd.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Args {

    int min();

    int max();
}
