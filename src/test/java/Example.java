/*
 * Drives dispatch kinds against an app registered as "example" with a null context, printing each
 * reply through Printer. The final step completes its own TaskCompletionSource and prints the
 * awaited result.
 */
import app.App;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import firestore.InstanceKey;
import firestore.tasks.DispatchRunnable;
import java.util.concurrent.Callable;
import plugin.CompletionReply;
import plugin.DoneReply;
import plugin.EmptyReply;

// Turns an instance's network on, waits for its writes, terminates it, and runs a Callable.
public class Example {
    /**
     * Answers every reply interface with one line naming the job, so one type serves all three
     * dispatches.
     */
    record Printer(String job) implements DoneReply, EmptyReply, CompletionReply {
        public void success(Object result) {
            System.out.println(this.job + ": success");
        }

        public void error(Throwable error) {
            System.out.println(this.job + ": error " + error);
        }
    }

    public static void main(String[] args) throws Exception {
        // Constructing the App registers it, so the instance for the key below can find it by
        // name.
        new App("example", null);
        InstanceKey key = new InstanceKey("example", "(default)");
        // Kinds 7, 8 and 9 each take the instance key and report to their Printer.
        new DispatchRunnable(7, key, new Printer("network on")).run();
        new DispatchRunnable(8, key, new Printer("pending writes")).run();
        new DispatchRunnable(9, key, new Printer("terminate")).run();
        TaskCompletionSource source = new TaskCompletionSource();
        // Runs on this thread and completes the source with the product before await is reached,
        // so await returns at once with 42.
        new DispatchRunnable(29, source, (Callable) () -> 6 * 7).run();
        System.out.println("callable: " + Tasks.await(source.getTask()));
    }
}
