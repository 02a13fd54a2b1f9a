/*
 * Contract for turning one raw argument string into a typed CommandArgument.
 */
package lib.bot.cmd.args.converter;

import lib.bot.cmd.args.CommandArgument;

public interface CommandArgumentConverter<T> {

    CommandArgument<T> convert(String arg);

}
