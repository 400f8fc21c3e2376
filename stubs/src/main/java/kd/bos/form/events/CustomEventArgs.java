// Stand-in for the host platform's CustomEventArgs: holds only what this project calls.
package kd.bos.form.events;

public class CustomEventArgs {
    private final String key;

    public CustomEventArgs(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
