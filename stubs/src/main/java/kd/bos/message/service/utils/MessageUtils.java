// Stand-in for the host platform's MessageUtils: holds only what this project calls.
package kd.bos.message.service.utils;

import java.util.HashMap;
import java.util.Map;

public class MessageUtils {
    public static Map<String, Object> wrapResult(String text) {
        Map<String, Object> result = new HashMap<>(2);
        result.put("result", "success".equals(text));
        result.put("description", text);
        return result;
    }
}
