/*
 * User identity compared only by id, so two signed-out users, each with a null id, are equal and
 * act as one map key.
 */
package auth;

import java.util.Objects;

public final class User {
    // Null when signed out.
    public final String id;

    public User(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof User && Objects.equals(this.id, ((User) other).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.id);
    }
}
