package lib.bot.utils;

/**
 * Gives reaction codes one ASCII spelling, so a cached reaction matches however it arrives.
 */
public class EmojiUtility {

    public static FormattedEmoji getFormattedEmoji(String reactionCode) {
        return new FormattedEmoji(reactionCode);
    }

    public static class FormattedEmoji {

        private final String reactionCode;

        private FormattedEmoji(String reactionCode) {
            this.reactionCode = reactionCode;
        }

        /**
         * Custom emotes keep their name:id code; each code point outside ASCII becomes U+XXXX, so
         * ✅ gives U+2705.
         */
        public String getAsciiFormat() {
            StringBuilder ascii = new StringBuilder();
            // Works on code points rather than chars, so an emoji outside the BMP gives one code
            // instead of two surrogates. A trailing variation selector keeps its own code, so ⬅️
            // gives U+2B05U+FE0F. %04X pads to at least four digits and writes more when needed.
            reactionCode.codePoints().forEach(cp -> {
                if (cp < 128) ascii.appendCodePoint(cp);
                else ascii.append(String.format("U+%04X", cp));
            });
            return ascii.toString();
        }
    }

}
