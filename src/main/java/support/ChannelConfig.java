/*
 * A Messenger plus the suffix appended to channel names; a TileProviderProxy holds one.
 */
package support;

import channels.Messenger;

public final class ChannelConfig {
    public final Messenger messenger;
    public final String suffix;

    public ChannelConfig(Messenger messenger, String suffix) {
        this.messenger = messenger;
        this.suffix = suffix;
    }
}
