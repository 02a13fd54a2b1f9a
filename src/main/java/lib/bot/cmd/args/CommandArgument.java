/*
 * A converted value paired with a flag saying whether it counts as present; both fields are fixed
 * at construction.
 */
package lib.bot.cmd.args;

public class CommandArgument<T> {

    private final T arg;
    private final boolean present;

    public CommandArgument(T arg, boolean present) {
        this.arg = arg;
        this.present = present;
    }

    public T getArg() {
        return arg;
    }

    public boolean isPresent() {
        return present;
    }

}
