// Stand-in for the host platform's ILocaleString: holds only what this project calls.
package kd.bos.dataentity.entity;

import java.util.Map;

// Locale id ("zh_CN", "en_US", "zh_TW") to text.
public interface ILocaleString extends Map<String, String> {
    String getLocaleValue();

    String getLocaleValue_zh_CN();

    void setLocaleValue_en(String value);

    void setLocaleValue_zh_CN(String value);

    void setLocaleValue_zh_TW(String value);
}
