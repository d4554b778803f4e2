package reply;

import java.util.concurrent.ExecutionException;
import plugin.AckReply;

public final class Replies {
    // A failure awaited through Tasks.await is reported as its cause.
    public static void fail(AckReply reply, Exception e) {
        reply.error(e instanceof ExecutionException ? e.getCause() : e);
    }
}
