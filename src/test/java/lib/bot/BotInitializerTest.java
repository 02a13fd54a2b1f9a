/*
 * Checks how token.txt in the working directory is read: the first line is the live token and the
 * second the debug token. A missing file makes ExampleBot create it and stop with an
 * IllegalStateException. The token each call picked is read back by reflection from JDABuilder's
 * private token field. Each test writes its own file.
 */
package lib.bot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import lib.bot.example.ExampleBot;

import net.dv8tion.jda.api.JDABuilder;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class BotInitializerTest {

    private final File tokenFile = new File("token.txt");

    /**
     * Runs after each test so no token file carries over into the next test.
     */
    @AfterEach
    void removeTokenFile() {
        tokenFile.delete();
    }

    /**
     * getDeclaredField throws NoSuchFieldException if JDABuilder has no field of that name,
     * failing the test.
     */
    private static String token(JDABuilder builder) throws Exception {
        Field token = JDABuilder.class.getDeclaredField("token");
        token.setAccessible(true);
        return (String) token.get(builder);
    }

    @Test
    void exampleBotWithoutTokenFileCreatesItAndStops() {
        // Deletes first so main finds no file, whatever an earlier run left.
        tokenFile.delete();
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> ExampleBot.main(new String[0]));
        assertEquals("The token file was not found. Please insert the bot token into the just created token.txt file.", e.getMessage());
        assertTrue(tokenFile.exists());
    }

    @Test
    void blankFirstLineIsRefused() throws Exception {
        // A blank first line is refused even though a second, debug line exists.
        Files.writeString(tokenFile.toPath(), " \ndebug\n");
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> BotInitializer.initWithToken(true));
        assertEquals("There has to be a token in the first line of the token file.", e.getMessage());
    }

    @Test
    void secondLineIsTheDebugToken() throws Exception {
        Files.writeString(tokenFile.toPath(), "live\ndebug\n");
        assertEquals("debug", token(BotInitializer.initWithToken(true)));
        assertEquals("live", token(BotInitializer.initWithToken(false)));
    }

    @Test
    void oneLineWarnsAndServesAsDebugToken() throws Exception {
        Files.writeString(tokenFile.toPath(), "live\n");
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // stderr is captured to check the warning and restored in finally, so a failed assertion
        // cannot leave System.err redirected.
        System.setErr(new PrintStream(captured, true));
        try {
            assertEquals("live", token(BotInitializer.initWithToken(true)));
        } finally {
            System.setErr(err);
        }
        assertTrue(captured.toString().startsWith("Warning: Using default token for debugging."));
    }

}
