// Stand-in for the host platform's IPageCache: holds only what this project calls.
package kd.bos.form;

public interface IPageCache {
    void put(String key, String value);

    String get(String key);
}
