// Stand-in for the host platform's PhoneI18nValidator: holds only what this project calls.
package kd.bos.permission.util;

public class PhoneI18nValidator {
    private final String phone;
    private final boolean requireCountryCode;

    // A phone is digits, optionally led by a country code and '-', as in "86-13800000000".
    public PhoneI18nValidator(String phone, boolean requireCountryCode) {
        this.phone = phone;
        this.requireCountryCode = requireCountryCode;
    }

    public String getErrorMsg() {
        String pattern = requireCountryCode ? "\\d{1,4}-\\d{4,15}" : "(\\d{1,4}-)?\\d{4,15}";
        if (phone != null && phone.matches(pattern)) {
            return null;
        }
        return "Invalid phone number: " + phone;
    }
}
