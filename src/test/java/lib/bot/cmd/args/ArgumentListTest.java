/*
 * Checks typed access over the raw arguments "42", "x" and null. Conversion uses the built-in Long
 * converter, defaults cover missing, out-of-range or unconvertible arguments, and a type with no
 * converter throws IllegalArgumentException.
 */
package lib.bot.cmd.args;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ArgumentListTest {

    private final ArgumentList args = new ArgumentList(Arrays.asList("42", "x", null), new CommandUsageHandler());

    @Test
    void convertsWithTheBuiltInLongConverter() {
        assertEquals(42L, args.getArgument(0, Long.class).getArg());
        assertFalse(args.getArgument(1, Long.class).isPresent());
        assertEquals("x", args.getArgument(1));
    }

    @Test
    void defaultsStandInForMissingOrUnconvertibleArguments() {
        // A default makes the result present even though "x" is not a number.
        CommandArgument<Long> rejected = args.getArgument(1, Long.class, 7L);
        assertTrue(rejected.isPresent());
        assertEquals(7L, rejected.getArg());
        assertEquals(7L, args.getArgument(5, Long.class, 7L).getArg());
        assertEquals("d", args.getArgument(2, "d"));
        assertEquals("d", args.getArgument(3, "d"));
    }

    @Test
    void typeWithoutConverterIsRefused() {
        assertThrows(IllegalArgumentException.class, () -> args.getArgument(0, Integer.class));
    }

}
