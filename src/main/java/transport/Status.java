/*
 * Transport outcome: a numeric code, where only 0 is ok, and a description, printed as the code, a
 * space and the description.
 */
package transport;

public final class Status {
    public final int code;
    public final String description;

    public Status(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public boolean isOk() {
        return this.code == 0;
    }

    @Override
    public String toString() {
        return this.code + " " + this.description;
    }
}
