/*
 * Identifies a store instance by app name and database name; as a record it is equal by both.
 */
package firestore;

public record InstanceKey(String app, String database) {
}
