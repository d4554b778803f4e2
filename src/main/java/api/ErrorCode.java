/*
 * Codes a StoreException carries: a cancelled operation or an unknown failure.
 */
package api;

public enum ErrorCode {
    CANCELLED,
    UNKNOWN
}
