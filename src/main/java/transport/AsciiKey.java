package transport;

import java.util.BitSet;

/**
 * Upper case is left out, so names must be lower-cased before the check, as HeaderKey does.
 */
public final class AsciiKey {
    // The characters a header name may hold: '-', '_', '.', digits and a-z.
    public static final BitSet validChars = new BitSet(128);

    static {
        validChars.set('-');
        validChars.set('_');
        validChars.set('.');
        validChars.set('0', '9' + 1);
        validChars.set('a', 'z' + 1);
    }
}
