// Stand-in for the host platform's LocaleString: holds only what this project calls.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.context.RequestContext;

public class LocaleString extends LinkedHashMap<String, String> implements ILocaleString {
    private static final long serialVersionUID = 1L;

    public LocaleString() {
    }

    public LocaleString(String value) {
        put(RequestContext.get().getLang().name(), value);
    }

    public static LocaleString fromMap(Map<String, String> values) {
        LocaleString s = new LocaleString();
        s.putAll(values);
        return s;
    }

    // The current locale's text, else the zh_CN text.
    @Override
    public String getLocaleValue() {
        String v = get(RequestContext.get().getLang().name());
        return v != null ? v : get("zh_CN");
    }

    // The text, as where a name is put into a message.
    @Override
    public String toString() {
        return String.valueOf(getLocaleValue());
    }

    @Override
    public String getLocaleValue_zh_CN() {
        return get("zh_CN");
    }

    @Override
    public void setLocaleValue_en(String value) {
        put("en_US", value);
    }

    @Override
    public void setLocaleValue_zh_CN(String value) {
        put("zh_CN", value);
    }

    @Override
    public void setLocaleValue_zh_TW(String value) {
        put("zh_TW", value);
    }
}
