// Stand-in for the host platform's ItemClickListener: holds only what this project calls.
package kd.bos.form.control.events;

public interface ItemClickListener {
    void itemClick(ItemClickEvent evt);
}
