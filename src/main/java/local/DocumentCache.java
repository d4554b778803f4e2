package local;

import collect.PersistentSet;
import java.util.HashMap;

public final class DocumentCache {
    // Key -> document.
    public final HashMap entries = new HashMap();

    // Each key's document, null where there is none.
    public HashMap lookup(PersistentSet keys) {
        // Keys with no entry still appear, mapped to null: keys {a, b} with only a cached give
        // {a=doc, b=null}.
        HashMap found = new HashMap();
        for (Object key : keys.items) {
            found.put(key, this.entries.get(key));
        }
        return found;
    }
}
