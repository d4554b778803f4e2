/*
 * Robolectric tests for DispatchRunnable: each builds a target and an argument, runs one kind
 * directly on the test thread, and checks the reply, the completed Task or the changed state.
 * Kinds that need a client get it through client, which creates the store instance for a key and
 * forces its lazily built StoreClient. setUp clears both static registries and registers the app
 * "app", so every test starts without instances. Tests that depend on Logger.level set it
 * themselves.
 */
package firestore.tasks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.Typeface;
import api.*;
import app.App;
import auth.User;
import base.Pair;
import buffers.Buffer;
import channels.Messenger;
import com.google.android.gms.tasks.*;
import com.google.protobuf.ByteString;
import core.*;
import firestore.*;
import futures.*;
import java.io.File;
import java.util.*;
import java.util.concurrent.*;
import local.LocalCache;
import maps.*;
import mutation.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;
import plugin.*;
import registry.AppRegistry;
import remote.*;
import saved.SavedRecord;
import service.ServicePlugin;
import support.*;
import transport.*;
import work.*;

@RunWith(RobolectricTestRunner.class)
public class DispatchRunnableTest {
    final Context context = RuntimeEnvironment.getApplication();
    final InstanceKey key = new InstanceKey("app", "db");
    /**
     * Same app, different database, so the registry holds two separate instances and two clients.
     */
    final InstanceKey other = new InstanceKey("app", "other");
    /**
     * Shared source for kinds that report through a Task rather than a Reply.
     */
    final TaskCompletionSource source = new TaskCompletionSource();
    final Reply reply = new Reply();
    /**
     * A bare stream, started and closed by hand in the stream tests.
     */
    final Stream stream = new Stream();
    /**
     * A RemoteSync outside any client, for the reachability tests.
     */
    final RemoteSync remote = new RemoteSync();
    // What a tile request sent, and on which channel.
    Object sent;
    String channel;


    /**
     * Implements all three reply interfaces so one object serves every kind; answer holds
     * "success" or the error, whichever came last.
     */
    static final class Reply implements DoneReply, EmptyReply, CompletionReply {
        Object answer;

        public void success(Object result) {
            answer = "success";
        }

        public void error(Throwable error) {
            answer = error;
        }
    }

    /**
     * Runs the dispatch synchronously on the test thread, so any exception it throws reaches the
     * test.
     */
    static void run(int kind, Object target, Object argument) {
        new DispatchRunnable(kind, target, argument).run();
    }

    /**
     * Tasks.await wraps a failed task's exception in ExecutionException; this returns the task's
     * own failure.
     */
    static Throwable failure(TaskCompletionSource source) {
        return assertThrows(ExecutionException.class, () -> Tasks.await(source.getTask())).getCause();
    }

    /**
     * The first call for a key creates the instance, and ensureReady builds the StoreClient from
     * the Callable in first. Later calls for the same key return the same client.
     */
    static StoreClient client(InstanceKey key) throws Exception {
        Pair holder = InstanceRegistry.firestoreFor(key).clientHolder;
        holder.ensureReady();
        return (StoreClient) holder.second;
    }

    @Before
    public void setUp() {
        // Both registries are static, so without clearing them apps and instances from earlier
        // tests would be found again.
        AppRegistry.instances.clear();
        InstanceRegistry.instances.clear();
        // Registers the app both keys name; firestoreFor throws IllegalStateException without it.
        new App("app", context);
    }

    @Test
    public void tearsPluginDown() throws Exception {
        AppPlugin plugin = new AppPlugin();
        plugin.listeners.put("a", null);
        plugin.listeners.put("b", null);
        AppPlugin.cache.put("app", plugin);
        // Kind 1 is expected to empty the plugin's listeners, remove it from the static cache, and
        // complete the source with null.
        run(1, plugin, source);
        assertNull(Tasks.await(source.getTask()));
        assertTrue(plugin.listeners.isEmpty() && AppPlugin.cache.isEmpty());
    }

    @Test
    public void deletesAppAndRefusesUnknownOne() throws Exception {
        new App("kept", context);
        // Kind 2 deletes the named app and keeps the others. A second delete of the same name
        // fails with the IllegalStateException that App.named throws for an unknown name.
        run(2, "app", source);
        assertNull(Tasks.await(source.getTask()));
        assertEquals(Set.of("kept"), AppRegistry.instances.keySet());
        TaskCompletionSource unknown = new TaskCompletionSource();
        run(2, "app", unknown);
        assertTrue(failure(unknown) instanceof IllegalStateException);
    }

    @Test
    public void clearsPersistenceByWipingDatabase() {
        // The key names app "app" and database "db", so the expected file is "app.db", the name
        // SqlStorage.wipe builds.
        context.openOrCreateDatabase("app.db", 0, null).close();
        run(3, key, reply);
        assertEquals("success", reply.answer);
        assertFalse(context.getDatabasePath("app.db").exists());
    }

    @Test
    public void failsToClearUndeletableDatabase() {
        // A directory with a child in it at the database path is expected to survive deletion, so
        // the wipe reports UNKNOWN.
        new File(context.getDatabasePath("app.db"), "held").mkdirs();
        run(3, key, reply);
        assertEquals(ErrorCode.UNKNOWN, ((StoreException) reply.answer).code);
    }

    @Test
    public void turnsNetworkOffThenOn() throws Exception {
        // The remote is taken before the dispatch, so the same object is checked after it.
        RemoteSync remote = client(key).sync.remoteSync;
        // Kind 4 turns the network off: flag cleared, streams stopped, tracker at 3 (offline).
        run(4, key, reply);
        assertEquals("success", reply.answer);
        assertFalse(remote.networkEnabled || remote.watchStream.isStarted());
        assertEquals(3, remote.onlineTracker.state);
        // Kind 7 turns it back on: flag set and the write stream started.
        run(7, key, reply);
        assertTrue(remote.networkEnabled && remote.writeStream.isStarted());
    }

    @Test
    public void terminatedClientRefusesNetworkChange() throws Exception {
        // terminate flags the client at once, and its Task completes after the network-off task
        // has run. Kind 4 then reports the verifyActive message through the reply.
        Tasks.await(InstanceRegistry.firestoreFor(key).terminate());
        run(4, key, reply);
        assertEquals("The client is terminated", ((Throwable) reply.answer).getMessage());
    }

    @Test
    public void setsDebugLogging() {
        // Kind 5 maps true to level 1 (debug) and false to level 2 (warn), answering success each
        // time.
        run(5, true, reply);
        assertEquals(1, Logger.level);
        run(5, false, reply);
        assertEquals(2, Logger.level);
        assertEquals("success", reply.answer);
    }

    @Test
    public void terminatesEveryInstance() throws Exception {
        StoreClient first = client(key);
        StoreClient second = client(other);
        // Kind 6 is expected to terminate every registered instance, so both clients fail
        // verifyActive, and to empty the static map and this registry's listeners.
        InstanceRegistry registry = new InstanceRegistry();
        registry.listeners.put("query", null);
        run(6, registry, source);
        assertNull(Tasks.await(source.getTask()));
        assertTrue(InstanceRegistry.instances.isEmpty() && registry.listeners.isEmpty());
        assertThrows(IllegalStateException.class, first::verifyActive);
        assertThrows(IllegalStateException.class, second::verifyActive);
    }

    @Test
    public void waitsForNoPendingWrites() {
        // Key's client is fresh and has no queued writes, and kind 8 answers success.
        run(8, key, reply);
        assertEquals("success", reply.answer);
    }

    @Test
    public void terminatesOneInstance() throws Exception {
        StoreClient client = client(key);
        client(other);
        // Kind 9 removes only key's instance and turns its client's network off; other's entry
        // stays.
        run(9, key, reply);
        assertEquals("success", reply.answer);
        assertEquals(List.of(other), new ArrayList<>(InstanceRegistry.instances.values()));
        assertFalse(client.sync.remoteSync.networkEnabled);
    }

    @Test
    public void deliversSnapshot() {
        List<Snapshot> delivered = new ArrayList<>();
        Snapshot snapshot = new Snapshot(Map.of("a", 1, "b", 2));
        // Kind 11 hands the snapshot, once, to the listener inside the subscription's owner.
        run(11, new Subscription(new QueryListener(delivered::add)), snapshot);
        assertEquals(List.of(snapshot), delivered);
    }

    @Test
    public void restartsServicePlugin() throws Exception {
        // Both constructors register themselves; afterwards only plugin "a" is expected to remain,
        // with the source completed with null.
        ServicePlugin plugin = new ServicePlugin("a");
        new ServicePlugin("b");
        run(12, plugin, source);
        assertNull(Tasks.await(source.getTask()));
        assertEquals(Map.of("a", plugin), ServicePlugin.registry);
    }

    @Test
    public void registersPendingWritesWaiters() throws Exception {
        StoreClient client = client(key);
        // Batches 7 and 4 go in out of order; waiters are expected under the highest id, 7, not
        // under the last one added.
        client.localCache.mutations.batches.add(new Batch(7, List.of()));
        client.localCache.mutations.batches.add(new Batch(4, List.of()));
        TaskCompletionSource second = new TaskCompletionSource();
        run(13, client, source);
        run(13, client, second);
        // Both waiters share one list under 7, in the order their dispatches ran.
        assertEquals(Map.of(7, List.of(source, second)), client.sync.pendingWrites);
    }

    @Test
    public void addsAndRemovesObserver() throws Exception {
        StoreClient client = client(key);
        List<Boolean> calls = new ArrayList<>();
        // Records true for each call that has neither a value nor an error.
        ChangeObserver observer = (value, error) -> calls.add(value == null && error == null);
        // Kind 16 adds the observer and calls it once with null value and null error; kind 15 then
        // removes it.
        run(16, client, observer);
        assertEquals(Set.of(observer), client.listenerHub.observers);
        assertEquals(List.of(true), calls);
        run(15, client, observer);
        assertTrue(client.listenerHub.observers.isEmpty());
    }

    @Test
    public void completesWithCallableResultOrFailure() throws Exception {
        run(29, source, (Callable) () -> "done");
        assertEquals("done", Tasks.await(source.getTask()));
        Exception boom = new Exception("boom");
        TaskCompletionSource failed = new TaskCompletionSource();
        // A throwing callable fails the source with that same exception object, and run itself
        // throws a RuntimeException.
        assertThrows(RuntimeException.class, () -> run(29, failed, (Callable) () -> {
            throw boom;
        }));
        assertSame(boom, failure(failed));
    }

    @Test
    public void configuresIndexes() throws Exception {
        StoreClient client = client(key);
        // Each kind 14 replaces the previous list rather than adding to it, so only c and d
        // remain.
        run(14, client, new ArrayList<>(List.of("a", "b")));
        run(14, client, new ArrayList<>(List.of("c", "d")));
        assertEquals(List.of("c", "d"), client.localCache.indexes);
    }

    // A pending write of the signed-out user, with the client online.
    StoreClient pendingClient() throws Exception {
        StoreClient client = client(key);
        // Batch 1 changes b and a; only a has a cached document.
        client.localCache.mutations.batches.add(new Batch(1, List.of(new Change("b"), new Change("a"))));
        client.localCache.documents.entries.put("a", "doc");
        // One waiter on batch 1, using the shared source.
        client.sync.pendingWrites.put(1, new ArrayList<>(List.of(source)));
        // Online (2), so a reset to unknown (1) can be seen afterwards.
        client.sync.remoteSync.onlineTracker.setState(2);
        return client;
    }

    @Test
    public void changesUser() throws Exception {
        StoreClient client = pendingClient();
        // Switching from the signed-out user to "u" is expected to fail the waiter with CANCELLED.
        // mutations now points to u's own new empty queue, created by StartupTask.
        run(17, client, new User("u"));
        assertEquals(ErrorCode.CANCELLED, ((StoreException) failure(source)).code);
        assertTrue(client.sync.pendingWrites.isEmpty() && client.localCache.mutations.batches.isEmpty());
        // The TreeMap sorts the keys so the string is fixed: a keeps its cached document and b,
        // with none cached, maps to null.
        assertEquals("{a=doc, b=null}", new TreeMap<>(client.sync.view).toString());
        assertEquals(1, client.sync.remoteSync.onlineTracker.state);
        // The tracker is back to unknown and the watch stream is started again.
        assertTrue(client.sync.remoteSync.watchStream.isStarted());
    }

    @Test
    public void sameUserKeepsWaitersAndNullSyncThrows() throws Exception {
        StoreClient client = pendingClient();
        // An equal user (both ids null) keeps the waiter, yet the tracker still resets to unknown.
        run(17, client, new User(null));
        assertEquals(1, client.sync.pendingWrites.size());
        assertEquals(1, client.sync.remoteSync.onlineTracker.state);
        // With no coordinator, a user change throws IllegalStateException out of run.
        client.sync = null;
        assertThrows(IllegalStateException.class, () -> run(17, client, new User("u")));
    }

    @Test
    public void savesRecords() throws Exception {
        LocalCache cache = client(key).localCache;
        SavedRecord first = new SavedRecord("a", "q1");
        SavedRecord second = new SavedRecord("b", "q2");
        // Kind 19 stores each record in the cache under its name.
        run(19, cache, first);
        run(19, cache, second);
        assertEquals(Map.of("a", first, "b", second), cache.savedRecords.records);
    }

    @Test
    public void setsStreamToken() throws Exception {
        LocalCache cache = client(key).localCache;
        ByteString token = ByteString.copyFromUtf8("token");
        // Kind 20 stores the token object itself on the current user's mutation queue.
        run(20, cache, token);
        assertSame(token, cache.mutations.streamToken);
    }

    /**
     * Stream-tagged log entries as priority then message; android.util.Log uses 3 for debug and 5
     * for warn.
     */
    static List<String> logs() {
        return ShadowLog.getLogsForTag("Stream").stream().map(item -> item.type + " " + item.msg).toList();
    }

    @Test
    public void deliversTypeface() {
        List<Typeface> delivered = new ArrayList<>();
        // Kind 0 passes the typeface to the callback unchanged.
        run(0, (TypefaceCallback) delivered::add, Typeface.DEFAULT);
        assertEquals(List.of(Typeface.DEFAULT), delivered);
    }

    @Test
    public void returnsBufferEmptied() {
        Handle handle = new Handle(stream);
        Buffer buffer = new Buffer();
        buffer.write(1);
        // Kind 21 resets the buffer, dropping its one byte, and puts that same object at the head
        // of the handle's pending deque.
        run(21, handle, buffer);
        assertEquals(0, buffer.size());
        assertSame(buffer, handle.pending.peek());
    }

    @Test
    public void logsListedHeadersOnlyWhenDebugging() {
        Headers headers = new Headers("Date".getBytes(), "today".getBytes(), "server".getBytes(), "gfe".getBytes(), "other".getBytes(), "x".getBytes());
        Headers unlisted = new Headers("other".getBytes(), "x".getBytes());
        // At warn level nothing is logged; at debug, headers whose names are not listed log
        // nothing either.
        Logger.level = 2;
        run(24, new Handle(stream), headers);
        Logger.level = 1;
        run(24, new Handle(stream), unlisted);
        assertEquals(List.of(), logs());
        // Only date and server are logged, matched regardless of case and printed with their
        // received names, so "Date=today" appears and "other" does not.
        run(24, new Handle(stream), headers);
        String line = logs().get(0);
        assertTrue(line.contains("Date=today") && line.contains("server=gfe") && !line.contains("other"));
    }

    @Test
    public void closesStartedStreamOnly() {
        Logger.level = 2;
        stream.start();
        // Closing a started stream leaves it in Error.
        run(25, new Handle(stream), new Status(0, "ok"));
        assertEquals(StreamState.Error, stream.state);
        stream.start();
        // A non-ok status is logged at warn even at warn level. The ok close after it logs "Stream
        // closed." only because the level is now debug, giving two lines in all.
        run(25, new Handle(stream), new Status(14, "down"));
        Logger.level = 1;
        stream.start();
        run(25, new Handle(stream), new Status(0, "ok"));
        assertTrue(logs().get(0).startsWith("5 ") && logs().get(1).endsWith("Stream closed.") && logs().size() == 2);
        // The stream is now in Error, not started, and closing it again is expected to throw
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> run(25, new Handle(stream), new Status(0, "ok")));
    }

    @Test
    public void stopsWatchingNetwork() {
        ReachabilityHost host = new ReachabilityHost(context);
        ReachabilityCallback callback = new ReachabilityCallback(remote);
        host.connectivity.registerDefaultNetworkCallback(callback);
        // Kind 26 unregisters the network callback; kind 27 unregisters the receiver from the
        // context.
        run(26, host, callback);
        assertTrue(shadowOf(host.connectivity).getNetworkCallbacks().isEmpty());
        ReachabilityReceiver receiver = new ReachabilityReceiver(remote);
        context.registerReceiver(receiver, new IntentFilter("change"), Context.RECEIVER_NOT_EXPORTED);
        run(27, host, receiver);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void restartsStreamsOnReachabilityChangeOnly() {
        remote.enable();
        remote.onlineTracker.setState(2);
        ReachabilityCallback callback = new ReachabilityCallback(remote);
        // Reachable while already online leaves the tracker at 2.
        callback.onAvailable(null);
        assertEquals(2, remote.onlineTracker.state);
        // A loss resets it to 1 and leaves the streams started.
        callback.onLost(null);
        assertEquals(1, remote.onlineTracker.state);
        assertTrue(remote.writeStream.isStarted());
        remote.onlineTracker.setState(3);
        // An empty Intent still triggers a reachability check, which resets offline (3) to
        // unknown.
        new ReachabilityReceiver(remote).onReceive(context, new Intent());
        assertEquals(1, remote.onlineTracker.state);
        // With the network off, a reachability change leaves the tracker at 3.
        remote.networkEnabled = false;
        remote.onlineTracker.setState(3);
        callback.onAvailable(null);
        assertEquals(3, remote.onlineTracker.state);
    }

    // Asks for tile (1, 2) of overlay "overlay" from a host that answers with the given reply.
    TileProviderProxy askTile(Object answer) {
        // Fake host that records the channel name and the decoded request, then answers at once
        // with the encoded reply, so the proxy's result is set before run returns.
        Messenger messenger = (name, message, reply) -> {
            channel = name;
            sent = MapsCodec.INSTANCE.decode(message);
            reply.reply(MapsCodec.INSTANCE.encode(answer));
        };
        // Overlay id "overlay", channel suffix ".map" and proxy id 7.
        TileProviderProxy proxy = new TileProviderProxy(new Pair("overlay", new ChannelConfig(messenger, ".map")), 7);
        run(18, proxy, new TileCoordinate(1, 2));
        return proxy;
    }

    @Test
    public void asksTileOverChannel() throws Exception {
        TileProviderProxy proxy = askTile(List.of("tile"));
        assertEquals("tile", Tasks.await(proxy.result.getTask()));
        // The request is the overlay id, the coordinate, and the proxy id widened to a long, 7L.
        assertEquals(List.of("overlay", new TileCoordinate(1, 2), 7L), sent);
        // The channel name is the method name followed by the suffix.
        assertTrue(channel.endsWith("getTileOverlayTile.map"));
    }

    @Test
    public void failsTileOnErrorOrNoList() {
        // A two-item reply is an error whose code and message are joined by ": "; a reply that is
        // not a List fails with the channel's name.
        assertEquals("code: message", failure(askTile(List.of("code", "message")).result).getMessage());
        assertEquals("No reply on channel " + channel, failure(askTile("tile").result).getMessage());
    }

    @Test
    public void reportsHandledJob() {
        List<Object> handled = new ArrayList<>();
        JobHandler handler = (ref, reschedule) -> handled.add(List.of(ref, reschedule));
        // Kind 22 calls the handler once, with the ref and reschedule false.
        run(22, handler, new JobRef("a"));
        assertEquals(List.of(List.of(new JobRef("a"), false)), handled);
    }

    @Test
    public void passesCancellationOn() {
        JobRunner runner = new JobRunner();
        SettableResult future = new SettableResult();
        // While the runner's future is not cancelled, the target's value stays unset.
        run(23, runner, future);
        assertNull(future.value);
        // Cancelled with false on the runner, the target is still expected to end up holding a
        // Cancellation with interrupt true.
        runner.future.cancel(false);
        run(23, runner, future);
        assertTrue(((Cancellation) future.value).interrupt);
    }
}
