// Stand-in for the host platform's ResManager: holds only what this project calls.
package kd.bos.dataentity.resource;

// Returns the text itself (no resource bundles here), formatted with its arguments when there are any.
public class ResManager {
    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
