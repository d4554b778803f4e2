/*
 * Shared empty PersistentSet to build key sets from; insert copies, so this set stays empty.
 */
package model;

import collect.PersistentSet;
import java.util.TreeSet;

public final class Keys {
    public static final PersistentSet emptySet = new PersistentSet(new TreeSet());
}
