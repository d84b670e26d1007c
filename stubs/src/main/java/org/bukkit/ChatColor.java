// Stand-in for the Bukkit API's ChatColor: only the colour-code translation that the plugin calls.
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {
    /**
     * The alternate character followed by a colour (0-9, a-f) or format (k-o, r) code becomes the
     * section sign followed by that code; anything else is left as it is.
     */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        return textToTranslate.replaceAll(Pattern.quote(String.valueOf(altColorChar)) + "([0-9a-fk-orA-FK-OR])", "\u00A7$1");
    }
}
