/*
 * A named saved query; SavedRecords keys it by that name.
 */
package saved;

public record SavedRecord(String name, Object query) {
}
