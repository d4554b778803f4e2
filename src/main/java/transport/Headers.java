package transport;

import java.nio.charset.StandardCharsets;

public final class Headers {
    public static final Marshaller asciiMarshaller = bytes -> new String(bytes, StandardCharsets.US_ASCII);
    // Name, value, name, value ...
    private final byte[][] namesAndValues;
    // Pairs.
    public final int size;

    public Headers(byte[]... namesAndValues) {
        this.namesAndValues = namesAndValues;
        // An odd count leaves the last name without a value and outside size: 5 arrays give size
        // 2.
        this.size = namesAndValues.length / 2;
    }

    public byte[] nameAt(int index) {
        return this.namesAndValues[2 * index];
    }

    // The last value of the key's name, through its marshaller; null when absent.
    public Object get(HeaderKey key) {
        // Scans from the end, so a repeated name yields its last value.
        for (int i = this.size - 1; i >= 0; i--) {
            if (key.name.equalsIgnoreCase(new String(nameAt(i), StandardCharsets.US_ASCII))) {
                return key.marshaller.parse(this.namesAndValues[2 * i + 1]);
            }
        }
        return null;
    }
}
