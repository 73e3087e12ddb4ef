/*
 * Prints log lines to standard output, coloured with ANSI escape sequences. A caller passes one of
 * the colorCode values, usually through the static aliases such as red. logPrint then puts the
 * matching escape code and " [LOG] " in front and a newline at the end, and println adds another,
 * so each entry is followed by a blank line.
 */
package utilities;

public abstract class Tools {

    public enum colorCode {
        red,
        green,
        yellow,
        blue,
        magenta,
        cyan
    }

    /**
     * These aliases let callers write Tools.red instead of Tools.colorCode.red.
     */
    public static colorCode red = colorCode.red;
    public static colorCode green = colorCode.green;
    public static colorCode yellow = colorCode.yellow;
    public static colorCode blue = colorCode.blue;
    public static colorCode magenta = colorCode.magenta;
    public static colorCode cyan = colorCode.cyan;

    /**
     * No reset sequence is appended, so a terminal that honours the codes keeps the colour for
     * later output until another code is printed. A null selectedColor throws NullPointerException
     * at the switch.
     */
    public static void logPrint(String s, colorCode selectedColor) {

        String black   = "\033[0;30m";
        String red     = "\033[0;31m";
        String green   = "\033[0;32m";
        String yellow  = "\033[0;33m";
        String blue    = "\033[0;34m";
        String magenta = "\033[0;35m";
        String cyan    = "\033[0;36m";

        switch (selectedColor) {
            case red:
                s = red + " [LOG] " + s + "\n";
                break;
            case green:
                s =  green + " [LOG] "  + s + "\n";
                break;
            case yellow:
                s = yellow + " [LOG] " + s + "\n";
                break;
            case blue:
                s = blue + " [LOG] " + s + "\n";
                break;
            case magenta:
                s = magenta + " [LOG] " + s + "\n";
                break;
            case cyan:
                s = cyan + " [LOG] " +  s + "\n";
                break;
            default:
                s = black + " [LOG] " + s + "\n";
                break;
        }

        System.out.println(s);
    }

    /**
     * Same layout as the coloured overload, always using the black code.
     */
    public static void logPrint(String s) {

        String black   = "\033[0;30m";
        s = black + " [LOG] " + s + "\n";
        System.out.println(s);
    }
}
