/*
 * Registry that maps a target class to the converter turning raw argument strings into that class.
 * Long is registered on construction, and ArgumentList fetches converters from here.
 */
package lib.bot.cmd.args;

import java.util.HashMap;
import java.util.Map;

import lib.bot.cmd.args.converter.CommandArgumentConverter;
import lib.bot.cmd.args.converter.LongConverter;

public class CommandUsageHandler {

    private final Map<Class<?>, CommandArgumentConverter<?>> converters = new HashMap<>();

    public CommandUsageHandler() {
        registerNewConverter(Long.class, new LongConverter());
    }

    /**
     * Registering the same class again replaces the earlier converter.
     */
    public <T> void registerNewConverter(Class<T> type, CommandArgumentConverter<T> converter) {
        this.converters.put(type, converter);
    }

    public <T> CommandArgumentConverter<T> getConverter(Class<T> type) {
        var converter = converters.get(type);
        if(converter == null) {
            throw new IllegalArgumentException("No converter found for " + type.getName());
        }
        // The unchecked cast holds because registerNewConverter is the only writer and always
        // stores a converter under its own type's key.
        return (CommandArgumentConverter<T>) converter;
    }

}
