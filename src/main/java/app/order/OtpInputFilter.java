/*
 * For inserted text longer than six characters, a lone six-digit group replaces the paste; in
 * every other case, non-digits are stripped.
 */
package app.order;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Input filter for verification code field (OTP).
 * Automatically extracts the code from pasted text (usually 6 digits).
 */
public final class OtpInputFilter implements InputFilter {
    @Override // android.text.InputFilter
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Only the inserted span is examined; dest and the positions go unused, so the total
        // length of the field is not capped.
        String text = source.subSequence(start, end).toString();
        if (text.length() > 6) {
            // Use a lone 6-digit group when exactly one is present.
            Matcher matcher = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)").matcher(text);
            // Example: "Code 123456." gives 123456. "123456 or 654321" has two groups and falls
            // through to stripping, which gives 123456654321. A seven-digit run never matches.
            if (matcher.find()) {
                String code = matcher.group();
                if (!matcher.find()) {
                    return code;
                }
            }
        }
        String digits = text.replaceAll("\\D", "");
        // Returning null keeps the source unchanged; "a1b2" returns "12".
        if (text.equals(digits)) {
            return null;
        }
        return digits;
    }
}
