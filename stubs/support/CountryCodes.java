// Stand-in for the media library's country-code helper.
package support;

import java.util.Locale;

/**
 * Puts country codes in one form.
 */
public final class CountryCodes {
    private CountryCodes() {
    }

    public static String normalize(final String code) {
        return code.toUpperCase(Locale.ROOT);
    }
}
