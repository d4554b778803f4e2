/*
 * Holds a client's ChangeObserver set; adding the same observer twice keeps one entry.
 */
package core;

import java.util.HashSet;

public final class ListenerHub {
    public final HashSet observers = new HashSet();
}
