/*
 * Wraps a command's raw argument strings and hands them out by index, either as text or converted
 * to a type through a converter looked up in CommandUsageHandler. The overloads that take a
 * default cover missing positions, and the others throw on an index past the end.
 */
package lib.bot.cmd.args;

import java.util.List;

import lib.bot.cmd.args.converter.CommandArgumentConverter;

public class ArgumentList {

    private final List<String> rawStrings;
    private final CommandUsageHandler commandUsageHandler;

    public ArgumentList(List<String> rawStrings, CommandUsageHandler commandUsageHandler) {
        this.rawStrings = rawStrings;
        this.commandUsageHandler = commandUsageHandler;
    }

    public int size() {
        return rawStrings.size();
    }

    public String getArgument(int idx) {
        return rawStrings.get(idx);
    }

    /**
     * Returns the default both when idx is at or beyond the list size and when the stored entry is
     * null.
     */
    public String getArgument(int idx, String defaultValue) {
        if (idx >= rawStrings.size()) {
            return defaultValue;
        } else {
            var val = rawStrings.get(idx);
            if (val == null) {
                return defaultValue;
            }
            return val;
        }
    }

    public <T> CommandArgument<T> getArgument(int idx, Class<T> type) {
        CommandArgumentConverter<T> converter = commandUsageHandler.getConverter(type);
        return converter.convert(rawStrings.get(idx));
    }

    /**
     * The converter is looked up first, so an unregistered type throws even when idx is out of
     * range. A missing index or a failed conversion yields the default flagged present. For
     * example, with Long.class and raw "abc", the result holds the default.
     */
    public <T> CommandArgument<T> getArgument(int idx, Class<T> type, T defaultValue) {
        CommandArgumentConverter<T> converter = commandUsageHandler.getConverter(type);
        String val = idx < rawStrings.size() ? rawStrings.get(idx) : null;
        if (val == null) {
            return new CommandArgument<>(defaultValue, true);
        }
        CommandArgument<T> t = converter.convert(val);
        if (t.isPresent()) {
            return t;
        } else {
            return new CommandArgument<>(defaultValue, true);
        }
    }

}
