// Stand-in for the host platform's Lang: holds only what this project calls.
package kd.bos.lang;

public enum Lang {
    zh_CN
}
