// Stand-in for the host platform's OrmLocaleValue: holds only what this project calls.
package kd.bos.dataentity.entity;

// The value of a localized field of a loaded entity.
public class OrmLocaleValue extends LocaleString {
    private static final long serialVersionUID = 1L;
}
