// Stand-in for the host platform's KDBizEvent: holds only what this project calls.
package kd.bos.bec.model;

public class KDBizEvent {

    private final String source;

    public KDBizEvent(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
