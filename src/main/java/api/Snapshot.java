/*
 * Record holding a snapshot's documents map, which a SnapshotListener receives through deliver.
 */
package api;

import java.util.Map;

public record Snapshot(Map documents) {
}
