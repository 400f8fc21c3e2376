// Stand-in for the host platform's MessageBoxOptions: holds only what this project calls.
package kd.bos.form;

public enum MessageBoxOptions {
    OK
}
