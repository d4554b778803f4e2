/*
 * Small stream state holder: start sets Starting, stop and reset return to Initial, and close sets
 * whatever state it is given. Only Starting counts as started, so a stream closed into Error is
 * not started.
 */
package remote;

import checks.Check;
import transport.Status;

public final class Stream {
    public StreamState state = StreamState.Initial;

    public void start() {
        this.state = StreamState.Starting;
    }

    public void stop() {
        this.state = StreamState.Initial;
    }

    public boolean isStarted() {
        return this.state == StreamState.Starting;
    }

    public void close(StreamState state, Status status) {
        this.state = state;
    }

    public void reset() {
        Check.state("Can only reset a stopped stream", !isStarted());
        this.state = StreamState.Initial;
    }
}
