/*
 * A header name and the Marshaller that parses its value.
 */
package transport;

import java.util.Locale;

public final class HeaderKey {
    public final String name;
    public final Marshaller marshaller;

    public HeaderKey(String name, Marshaller marshaller) {
        // The name is lower-cased first, so "Date" is accepted and stored as "date"; any character
        // outside the allowed set then throws.
        this.name = name.toLowerCase(Locale.ROOT);
        for (char c : this.name.toCharArray()) {
            if (!AsciiKey.validChars.get(c)) {
                throw new IllegalArgumentException("Invalid header name: " + this.name);
            }
        }
        this.marshaller = marshaller;
    }
}
