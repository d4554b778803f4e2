/*
 * Deletes an instance's database file, whose name is the persistence key, a dot, then the database
 * name.
 */
package local;

import android.content.Context;
import api.ErrorCode;
import api.StoreException;

public final class SqlStorage {
    public static void wipe(Context context, String database, String persistenceKey) throws StoreException {
        String name = persistenceKey + "." + database;
        // Fails only when the delete returns false and the file still exists, so a file that was
        // never there counts as cleared.
        if (!context.deleteDatabase(name) && context.getDatabasePath(name).exists()) {
            throw new StoreException("Failed to clear persistence.", ErrorCode.UNKNOWN);
        }
    }
}
