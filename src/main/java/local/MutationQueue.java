/*
 * Holds one user's write batches and the token of its write stream.
 */
package local;

import com.google.protobuf.ByteString;
import java.util.ArrayList;
import java.util.List;
import mutation.Batch;

public final class MutationQueue {
    public final ArrayList batches = new ArrayList();
    public ByteString streamToken;

    public int highestBatchId() {
        // Starting at -1 makes an empty queue report -1. Batches need not be sorted: ids 7 then 4
        // give 7.
        int highest = -1;
        for (Batch batch : (List<Batch>) this.batches) {
            highest = Math.max(highest, batch.id);
        }
        return highest;
    }

    public List allBatches() {
        // Returns a copy, so later changes to the queue do not show in the returned list.
        return new ArrayList(this.batches);
    }

    public void setStreamToken(ByteString streamToken) {
        this.streamToken = streamToken;
    }
}
