// Stand-in for the host platform's Encrypters: holds only what this project calls.
package kd.bos.encrypt;

// A plain reversible marker, no cipher: encode puts the prefix before the text, decode takes it off.
public class Encrypters {
    private static final String MARK = "d@f*g:";

    public static String encode(String plain) {
        return plain == null ? null : MARK + plain;
    }

    public static String decode(String text) {
        return text != null && text.startsWith(MARK) ? text.substring(MARK.length()) : text;
    }
}
