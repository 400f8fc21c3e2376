// Stand-in for the host platform's TreeNodeClickListener: holds only what this project calls.
package kd.bos.form.control.events;

public interface TreeNodeClickListener {
}
