/*
 * SnapshotObserver subtype held in a ListenerHub's observer set.
 */
package core;

import api.SnapshotObserver;

public interface ChangeObserver extends SnapshotObserver {
}
