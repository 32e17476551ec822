/*
 * Returns the first non-empty line of text, or "" when none exists.
 */
package leo.daily.horoscopes.utils;

public class TextParser {

    public static String getFirstParagraph(String text) {
        for (String line: text.split("\n")) {
            if(!line.isEmpty())
                return line;
        }
        return "";
    }
}
