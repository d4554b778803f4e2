/*
 * Wraps a numeric job selector and two untyped operands in a Runnable, so work can be posted to
 * another thread and carried out later by run(). run() switches on kind, casts target and argument
 * to the types that case expects, and performs one job: releasing or terminating store instances,
 * awaiting client tasks, switching users, restarting remote streams, logging stream events,
 * forwarding snapshots, and similar. Many cases block on a Task with Tasks.await and then complete
 * a TaskCompletionSource or a reply object. Those cases pass failures to that object instead of
 * throwing them. Several cases change shared state of a StoreClient, such as its pending-write
 * waiters, local cache and remote streams, and take no lock to do so. A kind above 28 falls
 * through to the default case, which runs a Callable.
 */
package firestore.tasks;

import plugin.AckReply;
import plugin.AppPlugin;
import plugin.CompletionReply;
import plugin.DoneReply;
import plugin.EmptyReply;

import api.ErrorCode;
import api.SnapshotObserver;
import api.Snapshot;
import api.StoreException;
import api.Subscription;

import app.App;

import auth.User;

import base.Pair;

import buffers.Buffer;

import checks.Check;

import collect.PersistentSet;

import core.ChangeObserver;
import core.ClientTask;
import core.StoreClient;
import core.SyncCoordinator;

import firestore.InstanceKey;
import firestore.InstanceRegistry;
import firestore.ReplyHandler;

import futures.BaseFuture;
import futures.Cancellation;
import futures.SettableResult;

import local.IndexConfigTask;
import local.LocalCache;
import local.SqlStorage;
import local.StartupTask;

import maps.MapsCodec;
import maps.TileCoordinate;
import maps.TileProviderProxy;

import model.Keys;

import mutation.Batch;
import mutation.Change;

import remote.LoggedHeaders;
import remote.OnlineTracker;
import remote.Reachability;
import remote.ReachabilityCallback;
import remote.ReachabilityReceiver;
import remote.RemoteSync;
import remote.Stream;
import remote.StreamState;
import remote.TypefaceCallback;

import reply.Replies;

import saved.SavedRecord;

import service.ServicePlugin;
import service.ServiceState;

import storage.TransactionRunner;

import support.ChannelConfig;
import support.JobRef;
import support.Logger;
import support.MessageChannel;
import support.ReachabilityHost;

import transport.HeaderKey;
import transport.Headers;
import transport.Status;

import util.Ordinals;

import work.JobHandler;
import work.JobRunner;

import android.graphics.Typeface;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Runs one of several small jobs, chosen by {@link #kind}, on a target with an argument.
 */
public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch of run(); each value from 0 to 28 has its own case, and any other value
     * reaches the default branch.
     */
    public final int kind;
    /**
     * Both operands are stored untyped and cast inside run(), so a kind paired with operands of
     * the wrong types fails with a ClassCastException only when the job runs.
     */
    public final Object target;
    public final Object argument;

    public DispatchRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    // Awaits terminate() on every cached instance, drops each from the registry, then resets the registry.
    private void releaseAllInstances() {
        InstanceRegistry registry = (InstanceRegistry) this.target;
        TaskCompletionSource source = (TaskCompletionSource) this.argument;
        try {
            // The static instance map is the shared store of live instances, and its monitor is
            // held for the whole loop, including every blocking terminate() wait.
            HashMap instances = InstanceRegistry.instances;
            synchronized (instances) {
                // Iterates over a copy of the entries because InstanceRegistry.remove changes the
                // map inside the loop, and changing a map while iterating its entry set directly
                // would throw ConcurrentModificationException.
                for (Map.Entry entry : new ArrayList<Map.Entry>(instances.entrySet())) {
                    FirebaseFirestore firestore = (FirebaseFirestore) entry.getKey();
                    // Blocks this thread until terminate() finishes; a failure stops the loop, skips
                    // reset(), and reports the exception through the source.
                    Tasks.await(firestore.terminate());
                    InstanceRegistry.remove(firestore);
                }
            }
            // Runs only after every instance was terminated and removed, so the source reports
            // success only when the whole sweep finished.
            registry.reset();
            source.setResult(null);
        } catch (Exception e) {
            source.setException(e);
        }
    }

    // Queues client task mode 1 on the client's queue and replies once it completes.
    private void enqueueClientTask() {
        InstanceKey key = (InstanceKey) this.target;
        DoneReply reply = (DoneReply) this.argument;
        try {
            // The holder pairs a readiness step with the StoreClient kept in its second slot;
            // ensureReady() must run before that client is read.
            Pair holder = InstanceRegistry.firestoreFor(key).clientHolder;
            Task task;
            // The lock covers readiness, the active check and the enqueue, so the client cannot
            // change between those three steps.
            synchronized (holder) {
                holder.ensureReady();
                StoreClient client = (StoreClient) holder.second;
                client.verifyActive();
                ClientTask clientTask = new ClientTask(client, 1);
                task = client.queue.enqueue(clientTask);
            }
            // Waits after the lock is released, so other threads can use the holder while the
            // queued task runs.
            Tasks.await(task);
            reply.success(null);
        } catch (Exception e) {
            Replies.fail(reply, e);
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Hands the typeface straight to the callback, on whatever thread runs this job.
            case 0:
                ((TypefaceCallback) this.target).deliver((Typeface) this.argument);
                return;
            case 1: {
                TaskCompletionSource source = (TaskCompletionSource) this.argument;
                AppPlugin plugin = (AppPlugin) this.target;
                try {
                    // If teardown() throws, the cache is left uncleared and the exception
                    // completes the source.
                    plugin.teardown();
                    AppPlugin.cache.clear();
                    source.setResult(null);
                } catch (Exception e) {
                    source.setException(e);
                }
                return;
            }
            case 2: {
                String name = (String) this.target;
                TaskCompletionSource source = (TaskCompletionSource) this.argument;
                try {
                    App app = App.named(name);
                    try {
                        // An IllegalStateException from dispose() is swallowed, so the source
                        // still succeeds; a failure in App.named, such as an unknown name, goes to
                        // the source instead.
                        app.dispose();
                    } catch (IllegalStateException ignored) {
                    }
                    source.setResult(null);
                } catch (Exception e) {
                    source.setException(e);
                }
                return;
            }
            case 3: {
                InstanceKey key = (InstanceKey) this.target;
                EmptyReply reply = (EmptyReply) this.argument;
                try {
                    // Blocks until clearPersistence() completes; its failure reaches the reply
                    // through Replies.fail.
                    Tasks.await(InstanceRegistry.firestoreFor(key).clearPersistence());
                    reply.success(null);
                } catch (Exception e) {
                    Replies.fail(reply, e);
                }
                return;
            }
            case 4: {
                InstanceKey key = (InstanceKey) this.target;
                AckReply reply = (AckReply) this.argument;
                try {
                    Pair holder = InstanceRegistry.firestoreFor(key).clientHolder;
                    Task task;
                    // Same locked enqueue as enqueueClientTask, but it builds the client task with
                    // mode 2 and answers an AckReply.
                    synchronized (holder) {
                        holder.ensureReady();
                        StoreClient client = (StoreClient) holder.second;
                        client.verifyActive();
                        ClientTask clientTask = new ClientTask(client, 2);
                        task = client.queue.enqueue(clientTask);
                    }
                    Tasks.await(task);
                    reply.success(null);
                } catch (Exception e) {
                    Replies.fail(reply, e);
                }
                return;
            }
            case 5: {
                Boolean enabled = (Boolean) this.target;
                DoneReply reply = (DoneReply) this.argument;
                try {
                    // Maps the flag to Logger.level 1 when true and 2 when false; the reply then
                    // always gets success unless the cast or unboxing throws.
                    if (enabled) {
                        Logger.level = 1;
                    } else {
                        Logger.level = 2;
                    }
                    reply.success(null);
                } catch (Exception e) {
                    Replies.fail(reply, e);
                }
                return;
            }
            case 6:
                releaseAllInstances();
                return;
            case 7:
                enqueueClientTask();
                return;
            case 8: {
                InstanceKey key = (InstanceKey) this.target;
                EmptyReply reply = (EmptyReply) this.argument;
                try {
                    // Finishes only when every write pending at the time of the call has been
                    // acknowledged or has failed, as waitForPendingWrites() reports.
                    Tasks.await(InstanceRegistry.firestoreFor(key).waitForPendingWrites());
                    reply.success(null);
                } catch (Exception e) {
                    Replies.fail(reply, e);
                }
                return;
            }
            case 9: {
                InstanceKey key = (InstanceKey) this.target;
                CompletionReply reply = (CompletionReply) this.argument;
                try {
                    FirebaseFirestore firestore = InstanceRegistry.firestoreFor(key);
                    // The instance leaves the registry only if terminate() completes; on failure it stays
                    // registered and the reply gets the error.
                    Tasks.await(firestore.terminate());
                    InstanceRegistry.remove(firestore);
                    reply.success(null);
                } catch (Exception e) {
                    Replies.fail(reply, e);
                }
                return;
            }
            case 10: {
                TaskCompletionSource source = (TaskCompletionSource) this.argument;
                FirebaseFirestore firestore = (FirebaseFirestore) this.target;
                try {
                    // Only StoreException is routed to the source; any other runtime exception
                    // escapes run() and leaves the source uncompleted.
                    SqlStorage.wipe(firestore.context, firestore.database, firestore.persistenceKey);
                    source.setResult(null);
                } catch (StoreException e) {
                    source.setException(e);
                }
                return;
            }
            // Delivers the snapshot to the target of the subscription's owner, on this thread.
            case 11:
                ((Subscription) this.target).owner.target.deliver((Snapshot) this.argument);
                return;
            case 12: {
                ServicePlugin plugin = (ServicePlugin) this.target;
                // The source is resolved before restart() runs, so a failure in restart() never
                // reaches the caller waiting on the source.
                ServiceState.reset();
                ((TaskCompletionSource) this.argument).setResult(null);
                plugin.restart();
                return;
            }
            case 13: {
                SyncCoordinator sync = ((StoreClient) this.target).sync;
                if (!sync.remoteSync.networkEnabled) {
                    Logger.log(1, "H", "The network is disabled. The task returned by 'awaitPendingWrites()' will not complete until the network is enabled.");
                }
                // The warning above is only logged; the waiter is still registered below. The
                // highest batch id in the local mutation queue marks the last write the caller
                // must wait for.
                int batchId = sync.localCache.mutations.highestBatchId();
                TaskCompletionSource source = (TaskCompletionSource) this.argument;
                // With the value -1 the source completes at once; otherwise it waits under that
                // batch id.
                if (batchId == -1) {
                    source.setResult(null);
                } else {
                    HashMap pending = sync.pendingWrites;
                    // Creates the list on first use, so several waiters on the same batch share
                    // one list and all of them are completed together.
                    if (!pending.containsKey(batchId)) {
                        pending.put(batchId, new ArrayList<>());
                    }
                    ((List) pending.get(batchId)).add(source);
                }
                return;
            }
            case 14: {
                LocalCache cache = ((StoreClient) this.target).localCache;
                ArrayList indexes = (ArrayList) this.argument;
                // Builds index-configuration task mode 1 and runs it on the cache's transaction
                // runner under the label "Configure indexes".
                IndexConfigTask task = new IndexConfigTask(cache, indexes, 1);
                cache.runner.execute("Configure indexes", task);
                return;
            }
            // Stops delivery to that observer; removing an observer that is not registered leaves
            // the set unchanged.
            case 15:
                ((StoreClient) this.target).listenerHub.observers.remove((SnapshotObserver) this.argument);
                return;
            case 16: {
                HashSet observers = ((StoreClient) this.target).listenerHub.observers;
                ChangeObserver observer = (ChangeObserver) this.argument;
                observers.add(observer);
                // Registers the observer and then fires it once with two nulls, so it is notified
                // right away instead of waiting for the next change.
                observer.dispatch(null, null);
                return;
            }
            case 17: {
                StoreClient client = (StoreClient) this.target;
                // The credential change needs the sync coordinator, so this check runs before
                // anything else is touched.
                Check.state("SyncEngine not yet initialized", client.sync != null);
                User user = (User) this.argument;
                Logger.log(1, "FirestoreClient", "Credential changed. Current user: %s", user.id);
                SyncCoordinator sync = client.sync;
                // Compares with the stored user before overwriting it; when the user is unchanged,
                // the cache, the waiters and the batches are left alone and only the stream
                // restart below can happen.
                boolean sameUser = sync.user.equals(user);
                sync.user = user;
                if (!sameUser) {
                    // Pending-write waiters belong to the previous user.
                    HashMap pending = sync.pendingWrites;
                    Iterator entries = pending.entrySet().iterator();
                    while (entries.hasNext()) {
                        for (TaskCompletionSource source : (List<TaskCompletionSource>) ((Map.Entry) entries.next()).getValue()) {
                            // Every parked waiter fails with CANCELLED rather than being dropped,
                            // so no caller blocks forever on writes that belonged to the old user.
                            source.setException(new StoreException("'waitForPendingWrites' task is cancelled due to User change.", ErrorCode.CANCELLED));
                        }
                    }
                    // Cleared only after each waiter has been failed, so none is left unanswered.
                    pending.clear();
                    LocalCache cache = sync.localCache;
                    // Read before switchUser() so the previous user's batches are still visible;
                    // newBatches is read after the two startup tasks so it reflects the new user.
                    List oldBatches = cache.mutations.allBatches();
                    cache.switchUser(user);
                    StartupTask startIndexes = new StartupTask(cache, 0);
                    TransactionRunner runner = cache.runner;
                    // Startup task mode 0 runs before mode 1 on the same runner, in the order
                    // named by the labels.
                    runner.execute("Start IndexManager", startIndexes);
                    runner.execute("Start MutationQueue", new StartupTask(cache, 1));
                    List newBatches = cache.mutations.allBatches();
                    // Collect the keys touched by batches of both users.
                    PersistentSet keys = Keys.emptySet;
                    // Walks the batch list of the old user and then of the new one, adding every
                    // changed key to one persistent set; a key touched by both users is inserted
                    // only once.
                    for (Iterator batchLists = Arrays.asList(new List[]{oldBatches, newBatches}).iterator(); batchLists.hasNext();) {
                        List batches = (List) batchLists.next();
                        Iterator batchIterator = batches.iterator();
                        while (batchIterator.hasNext()) {
                            for (Change change : (List<Change>) ((Batch) batchIterator.next()).changes) {
                                keys = keys.insert(change.key);
                            }
                        }
                    }
                    // Looks up the current documents for all those keys and applies them, so views
                    // reflect writes that disappeared with the old user or appeared with the new
                    // one.
                    sync.applyChanges(cache.documents.lookup(keys), null);
                }
                RemoteSync remote = sync.remoteSync;
                // Streams are restarted only while the network is enabled: the flag is cleared,
                // the remote side is disabled, the tracker goes to state 1, both streams are
                // reset, and enable() brings everything back.
                if (remote.networkEnabled) {
                    Logger.log(1, "RemoteStore", "Restarting streams for new credential.");
                    remote.networkEnabled = false;
                    remote.disable();
                    remote.onlineTracker.setState(1);
                    remote.writeStream.reset();
                    remote.watchStream.reset();
                    remote.enable();
                }
                return;
            }
            case 18: {
                TileProviderProxy proxy = (TileProviderProxy) this.target;
                Pair pair = proxy.pair;
                ChannelConfig config = (ChannelConfig) pair.second;
                // The numeric id is boxed as a Long so it travels in the message list with the
                // codec.
                Long id = (long) proxy.id;
                // The configured suffix is appended so that each messenger setup gets its own
                // channel name.
                String channelName = "dev.flutter.pigeon.google_maps_flutter_android.MapsCallbackApi.getTileOverlayTile"
                        + config.suffix;
                MessageChannel channel = new MessageChannel(config.messenger, channelName, MapsCodec.INSTANCE, null);
                TileCoordinate coordinate = (TileCoordinate) this.argument;
                List list = Arrays.asList(new Object[]{(String) pair.first, coordinate, id});
                // The payload is the pair's first string, then the tile coordinate, then the id;
                // ReplyHandler mode 3 handles the answer on the named channel.
                channel.send(new ArrayList<>(list), new ReplyHandler(3, proxy, channelName));
                return;
            }
            // Stores the record in the cache's saved-record store.
            case 19:
                ((LocalCache) this.target).savedRecords.save((SavedRecord) this.argument);
                return;
            // Records the latest stream token in the mutation queue.
            case 20:
                ((LocalCache) this.target).mutations.setStreamToken((ByteString) this.argument);
                return;
            case 21: {
                Handle handle = (Handle) this.target;
                Buffer buffer = (Buffer) this.argument;
                // The buffer is reset before it is put back on the handle's pending list, so a
                // later user starts from an empty buffer.
                buffer.reset();
                handle.pending.add(buffer);
                return;
            }
            case 22:
                ((JobHandler) this.target).handle((JobRef) this.argument, false);
                return;
            case 23: {
                JobRunner runner = (JobRunner) this.target;
                BaseFuture future = (SettableResult) this.argument;
                // The argument future is cancelled only when the runner's own future has ended in
                // a Cancellation; any other outcome leaves it untouched.
                if (runner.future.value instanceof Cancellation) {
                    future.cancel(true);
                }
                return;
            }
            case 24: {
                Handle handle = (Handle) this.target;
                // All of the header work is skipped unless debug logging is on.
                if (Logger.isDebug()) {
                    HashMap map = new HashMap<>();
                    Headers headers = (Headers) this.argument;
                    Set names;
                    if (headers.size == 0) {
                        // With no headers the name set is empty, the loop below does nothing and
                        // nothing is logged.
                        names = Collections.emptySet();
                    } else {
                        HashSet nameSet = new HashSet<>(headers.size);
                        for (int i = 0; i < headers.size; i++) {
                            byte[] bytes = headers.nameAt(i);
                            // The String(byte[], int) constructor with hibyte 0 turns each byte
                            // into one char, so ASCII names keep their text.
                            nameSet.add(new String(bytes, 0));
                        }
                        names = Collections.unmodifiableSet(nameSet);
                    }
                    for (String name : (Set<String>) names) {
                        // Names are lowercased with Locale.ENGLISH before the lookup, so the match
                        // does not depend on the device locale; only listed headers are kept, read
                        // through the ASCII marshaller.
                        if (LoggedHeaders.names.contains(name.toLowerCase(Locale.ENGLISH))) {
                            map.put(name, (String) headers.get(new HeaderKey(name, Headers.asciiMarshaller)));
                        }
                    }
                    // A log line is written only when at least one listed header was present.
                    if (!map.isEmpty()) {
                        Stream stream = handle.stream;
                        Logger.log(1, stream.getClass().getSimpleName(), "(%x) Stream received headers: %s", System.identityHashCode(stream), map);
                    }
                }
                return;
            }
            case 25: {
                Handle handle = (Handle) this.target;
                Status status = (Status) this.argument;
                // A clean close is logged at level 1 and any other status at level 2, both tagged
                // with the stream's identity hash so that separate streams can be told apart.
                boolean ok = status.isOk();
                Stream stream = handle.stream;
                if (ok) {
                    Logger.log(1, stream.getClass().getSimpleName(), "(%x) Stream closed.", System.identityHashCode(stream));
                } else {
                    Logger.log(2, stream.getClass().getSimpleName(), "(%x) Stream closed with status: %s.", System.identityHashCode(stream), status);
                }
                // A close on a stream that never started breaks the expected order, so it fails
                // this check before close() is called.
                Check.state("Can't handle server close on non-started stream!", stream.isStarted());
                // Closes with the Error state and the server's status, whether or not that status
                // is OK.
                stream.close(StreamState.Error, status);
                return;
            }
            case 26:
                ((ReachabilityHost) this.target).connectivity.unregisterNetworkCallback((ReachabilityCallback) this.argument);
                return;
            case 27:
                ((ReachabilityHost) this.target).context.unregisterReceiver((ReachabilityReceiver) this.argument);
                return;
            case 28: {
                RemoteSync remote = (RemoteSync) this.target;
                Reachability reachability = (Reachability) this.argument;
                boolean isReachable = reachability.equals(Reachability.REACHABLE);
                OnlineTracker tracker = remote.onlineTracker;
                // Restarts streams unless the new value matches the tracker already, that is
                // REACHABLE with state 2 or UNREACHABLE with state 3. Example: REACHABLE while the
                // tracker is in state 3 triggers a restart, and nothing happens when the network
                // is disabled.
                if ((!isReachable || !Ordinals.same(tracker.state, 2)) && (!reachability.equals(Reachability.UNREACHABLE) || !Ordinals.same(tracker.state, 3)) && remote.networkEnabled) {
                    Logger.log(1, "RemoteStore", "Restarting streams for network reachability change.");
                    remote.networkEnabled = false;
                    remote.disable();
                    tracker.setState(1);
                    remote.writeStream.reset();
                    remote.watchStream.reset();
                    remote.enable();
                }
                return;
            }
            default: {
                TaskCompletionSource source = (TaskCompletionSource) this.target;
                Callable callable = (Callable) this.argument;
                try {
                    // The callable's return value becomes the task result, even when it is null.
                    source.setResult(callable.call());
                    return;
                } catch (Exception e) {
                    source.setException(e);
                    // The failure goes to the source first and is then rethrown wrapped, so the
                    // executor running this job also sees it.
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
