/*
 * Owns the write and watch streams and the online tracker; enable sets the network flag and starts
 * both streams.
 */
package remote;

public final class RemoteSync {
    public boolean networkEnabled;
    public final OnlineTracker onlineTracker = new OnlineTracker();
    public final Stream writeStream = new Stream();
    public final Stream watchStream = new Stream();

    public void enable() {
        this.networkEnabled = true;
        this.writeStream.start();
        this.watchStream.start();
    }

    /**
     * Leaves networkEnabled as it is; ClientTask clears that flag itself before calling this.
     */
    public void disable() {
        this.writeStream.stop();
        this.watchStream.stop();
    }
}
