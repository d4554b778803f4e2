package remote;

import java.util.Set;

/**
 * Only headers with these names are logged; the names are matched ignoring case.
 */
public final class LoggedHeaders {
    // Lower-case names of the received headers worth logging.
    public static final Set names = Set.of("date", "server");
}
