// Stand-in for the host platform's Button: holds only what this project calls.
package kd.bos.form.control;

public class Button extends Control {
}
