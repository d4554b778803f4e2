/*
 * Holds the remote side's online state as an int, set directly without checks.
 */
package remote;

public final class OnlineTracker {
    // 1 unknown, 2 online, 3 offline.
    public int state = 1;

    public void setState(int state) {
        this.state = state;
    }
}
