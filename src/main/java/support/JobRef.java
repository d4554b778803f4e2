/*
 * Identifies a job by id; as a record it is equal by that id.
 */
package support;

public record JobRef(String id) {
}
