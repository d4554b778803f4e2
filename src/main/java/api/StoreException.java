/*
 * Checked exception that carries an ErrorCode beside its message, read through the public code
 * field.
 */
package api;

public final class StoreException extends Exception {
    public final ErrorCode code;

    public StoreException(String message, ErrorCode code) {
        super(message);
        this.code = code;
    }
}
