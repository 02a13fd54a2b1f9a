/*
 * Builds a JDA client builder from the bot token stored in token.txt in the working directory. The
 * first line of that file is the normal token and the optional second line is the debug token,
 * which falls back to the first when it is absent or blank. If the file does not exist,
 * getTokenFile creates it empty and stops startup with an exception, so the token has to be pasted
 * in before the next run.
 */
package lib.bot;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import net.dv8tion.jda.api.JDABuilder;

public class BotInitializer {

    public static JDABuilder initWithToken(boolean debug) throws IOException {
        File token = getTokenFile();
        if(token==null) throw new IllegalArgumentException("Token file not found. Put the token file in the main resources folder");
        // InputStreamReader is built without a charset, so the file is decoded with the platform
        // default encoding.
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(token)));
        String TOKEN = reader.readLine();
        String DEBUG_TOKEN = reader.readLine();
        reader.close();
        // Whitespace-only lines count as missing, which also covers the empty file created by
        // getTokenFile.
        if(TOKEN==null || TOKEN.isBlank()) throw new IllegalStateException("There has to be a token in the first line of the token file.");
        if(DEBUG_TOKEN==null || DEBUG_TOKEN.isBlank()) {
            DEBUG_TOKEN = TOKEN;
            System.err.println("Warning: Using default token for debugging. Add a second line in the token.txt file to specify a debug token.");
        }
        return JDABuilder.createDefault(debug?DEBUG_TOKEN:TOKEN);
    }

    private static File getTokenFile() throws IOException {
        File token = new File("token.txt");
        if(token.exists()) return token;
        else token.createNewFile();
        // Reached only after an empty file was created, so the caller never gets a file that did
        // not exist before.
        throw new IllegalStateException("The token file was not found. Please insert the bot token into the just created token.txt file.");
    }

}
