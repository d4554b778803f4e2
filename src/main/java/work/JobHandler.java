/*
 * Handles a job by its reference, and is told whether to reschedule it.
 */
package work;

import support.JobRef;

public interface JobHandler {
    void handle(JobRef ref, boolean reschedule);
}
