/*
 * Stores saved records by name; saving one under an existing name replaces the earlier record.
 */
package saved;

import java.util.HashMap;

public final class SavedRecords {
    // Name -> SavedRecord.
    public final HashMap records = new HashMap();

    public void save(SavedRecord record) {
        this.records.put(record.name(), record);
    }
}
