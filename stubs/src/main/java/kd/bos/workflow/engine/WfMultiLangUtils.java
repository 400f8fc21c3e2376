// Stand-in for the host platform's WfMultiLangUtils: holds only what this project calls.
package kd.bos.workflow.engine;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;

/** Localized text helpers. */
public class WfMultiLangUtils {

    /** The text as a localized value of the current locale. */
    public static LocaleString getMultiLangValue(String text) {
        return new LocaleString(text);
    }

    /**
     * Appends the second text to the first, locale by locale, with the separator between non-blank
     * parts; the first text is changed and returned (a new one when it is null). ("A", "B", "，")
     * gives "A，B".
     */
    public static ILocaleString jointILocaleString(ILocaleString text, ILocaleString second, String separator) {
        ILocaleString first = text == null ? new LocaleString() : text;
        if (second != null) {
            second.forEach((locale, part) -> {
                String head = first.get(locale);
                first.put(locale, head == null || head.trim().isEmpty() ? part
                        : part == null || part.trim().isEmpty() ? head : head + separator + part);
            });
        }
        return first;
    }
}
