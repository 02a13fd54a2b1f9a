/*
 * Parses a decimal long; text such as "12a", or a number outside the long range, yields a null,
 * not-present result instead of throwing.
 */
package lib.bot.cmd.args.converter;

import lib.bot.cmd.args.CommandArgument;

public class LongConverter implements CommandArgumentConverter<Long> {

    @Override
    public CommandArgument<Long> convert(String arg) {
        try {
            long val = Long.parseLong(arg);
            return new CommandArgument<>(val, true);
        } catch (NumberFormatException e) {
            return new CommandArgument<>(null, false);
        }
    }

}
