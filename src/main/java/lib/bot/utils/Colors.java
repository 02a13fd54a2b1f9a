package lib.bot.utils;

import java.awt.Color;

/**
 * The embed colours the commands share.
 */
public class Colors {

    /**
     * Each value is a 0xRRGGBB number; new Color(int) makes it fully opaque.
     */
    public static final Color INFO = new Color(0x3498DB);
    public static final Color SUCCESS = new Color(0x2ECC71);

}
