// Stand-in for the host platform's PluginUtil: holds only what this project calls.
package kd.bos.workflow.design.util;

import java.util.regex.Pattern;

public class PluginUtil {

    public static boolean matchPattern(String regex, String input) {
        return input != null && Pattern.matches(regex, input);
    }
}
