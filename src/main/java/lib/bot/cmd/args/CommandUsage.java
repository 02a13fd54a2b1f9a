/*
 * Groups a command's argument types, usage explanation and required JDA permission.
 */
package lib.bot.cmd.args;

import java.util.List;

import net.dv8tion.jda.api.Permission;

public class CommandUsage {

    private List<Class<?>> arguments;

    private String usageExplanation;

    private Permission permission;

}
