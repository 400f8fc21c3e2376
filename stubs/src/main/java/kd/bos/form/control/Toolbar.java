// Stand-in for the host platform's Toolbar: holds only what this project calls.
package kd.bos.form.control;

public class Toolbar extends Control {
}
