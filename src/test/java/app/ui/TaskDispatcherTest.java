/*
 * Exercises TaskDispatcher, a single class whose constructor argument picks what each of its
 * interface methods does. The same number means different things depending on the method called,
 * so kind 4 is a cache error logger in accept and the UI executor in create. The database kinds
 * run against a small in-memory SQLite copy of the data-transport event store that is rebuilt
 * before each test. Other kinds act as error mappers, RxJava predicates and sources, Firebase
 * component factories and logging callbacks whose FIAM.Headless lines ShadowLog captures.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import com.google.android.datatransport.Priority;
import com.google.android.datatransport.TransportFactory;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationException;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.abt.component.AbtComponent;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Qualified;
import com.google.firebase.concurrent.UiExecutor;
import com.google.firebase.firestore.FirestoreMultiDbComponent;
import com.google.firebase.inappmessaging.MessagesProto.Content.MessageDetailsCase;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;
import com.google.firebase.platforminfo.LibraryVersion;
import com.google.internal.firebase.inappmessaging.v1.CampaignProto;
import com.google.internal.firebase.inappmessaging.v1.sdkserving.FetchEligibleCampaignsResponse;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.mockito.Mockito;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TaskDispatcherTest {
    SQLiteDatabase db;

    @Before
    public void eventStore() {
        // The data-transport event store's two tables, in a real (in-memory) SQLite database.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT, priority INTEGER, extras TEXT)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER, payload BLOB)");
        // Context 1 keeps its extras as Base64 of the bytes 7 and 8 (flag 0), which the context
        // reader must decode back.
        db.execSQL("INSERT INTO transport_contexts VALUES (1, 'cct', 2, ?)", new Object[] {Base64.encodeToString(new byte[] {7, 8}, 0)});
        // Context 2 gets no events, so it marks the context that must be left out.
        db.execSQL("INSERT INTO transport_contexts VALUES (2, 'idle', 1, NULL), (3, 'log', 0, NULL)");
        // Context 1 has two events with payloads of 3 and 5 bytes; context 3 has a single one-byte
        // event.
        db.execSQL("INSERT INTO events VALUES (1, 1, x'010203'), (2, 1, x'0405060708'), (3, 3, x'09')");
        // Cleared so the log counts below see only lines this test writes.
        ShadowLog.clear();
    }

    @After
    public void closeStore() {
        db.close();
    }

    /**
     * Runs a query with one bound argument and hands its cursor to the reader of the given kind.
     */
    Object read(int kind, String sql, String arg) {
        return SQLiteEventStore.tryWithCursor(db.rawQuery(sql, new String[] {arg}), new TaskDispatcher(kind));
    }

    @Test
    public void activeContextsAreTheContextsWithEventsEachOnce() {
        Map<String, TransportContext> byName = new HashMap<>();
        for (Object context : (List) new TaskDispatcher(3).apply(db)) {
            byName.put(((TransportContext) context).getBackendName(), (TransportContext) context);
        }
        // "idle" has no events and is absent, and "cct" appears once although it has two events.
        assertEquals(new HashSet<>(Arrays.asList("cct", "log")), byName.keySet());
        // A stored priority of 2 reads as HIGHEST and 0 as DEFAULT.
        assertEquals(Priority.HIGHEST, byName.get("cct").getPriority());
        assertArrayEquals(new byte[] {7, 8}, byName.get("cct").getExtras());
        assertEquals(Priority.DEFAULT, byName.get("log").getPriority());
        assertNull(byName.get("log").getExtras());
    }

    @Test
    public void cursorReadersOnRowsAndOnNoRows() {
        String ids = "SELECT _id FROM events WHERE context_id = ?";
        // Kind 5 reads the first _id as a long, or 0 when there are no rows, while kind 11 gives
        // null for no rows; kinds 8 and 9 report whether any row exists.
        assertEquals(3L, read(5, ids, "3"));
        assertEquals(0L, read(5, ids, "2"));
        assertEquals(3L, read(11, ids, "3"));
        assertNull(read(11, ids, "2"));
        assertEquals(true, read(8, ids, "1"));
        assertEquals(false, read(8, ids, "2"));
        assertEquals(true, read(9, ids, "1"));
        assertEquals(false, read(9, ids, "2"));
        String payloads = "SELECT payload FROM events WHERE context_id = ? ORDER BY _id";
        // Kind 10 joins the payloads in _id order, giving 3 + 5 = 8 bytes for context 1 and an
        // empty array when nothing matches.
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, (byte[]) read(10, payloads, "1"));
        assertArrayEquals(new byte[0], (byte[]) read(10, payloads, "2"));
    }

    @Test
    public void timeoutsBecomeTheStoreExceptionWithTheirCause() {
        Throwable cause = new RuntimeException("busy");
        // Kinds 4 and 6 wrap the cause in a SynchronizationException, each with its own message.
        for (int kind : new int[] {4, 6}) {
            try {
                new TaskDispatcher(kind).apply(cause);
                fail();
            } catch (SynchronizationException expected) {
                assertSame(cause, expected.getCause());
                assertEquals(kind == 4 ? "Timed out while trying to open db." : "Timed out while trying to acquire the lock.", expected.getMessage());
            }
        }
        // Any other kind swallows the error into a completed Completable.
        ((Completable) new TaskDispatcher(30).apply(cause)).test().assertComplete();
    }

    @Test
    public void negatingTestAndMessageFilter() throws Exception {
        TaskDispatcher negate = new TaskDispatcher(0);
        assertFalse(negate.test(true));
        assertTrue(negate.test(false));
        try {
            // A null argument throws NullPointerException instead of counting as false.
            negate.test(null);
            fail();
        } catch (NullPointerException expected) {
        }
        // Banner, modal, image-only and card messages are shown; one with no details is filtered.
        for (MessageDetailsCase detailsCase : MessageDetailsCase.values()) {
            CampaignProto.ThickContent message = new CampaignProto.ThickContent();
            message.content.messageDetailsCase = detailsCase;
            boolean shown = detailsCase != MessageDetailsCase.MESSAGEDETAILS_NOT_SET;
            ((Maybe) new TaskDispatcher(25).apply(message)).test().assertResult(shown ? new Object[] {message} : new Object[0]);
        }
        // Exactly one line is logged, so the filter logs only for the message it drops.
        assertEquals(1, ShadowLog.getLogsForTag("FIAM.Headless").size());
        assertEquals("Filtering non-displayable message", ShadowLog.getLogsForTag("FIAM.Headless").get(0).msg);
        ((Observable) new TaskDispatcher(23).apply(Arrays.asList("a", "b"))).test().assertResult("a", "b");
    }

    @Test
    public void componentFactoriesShareTheirInstances() {
        Set libraries = Collections.singleton(LibraryVersion.create("fire-iam", "20.1.0"));
        Context app = RuntimeEnvironment.getApplication();
        // The app's FirebaseApp, whose own start needs the Firebase classes that stand-ins replace here.
        FirebaseApp firebase = Mockito.mock(FirebaseApp.class);
        Mockito.when(firebase.getApplicationContext()).thenReturn(app);
        Mockito.when(firebase.getPersistenceKey()).thenReturn("haj");
        Mockito.when(firebase.getOptions()).thenReturn(new FirebaseOptions.Builder().setApplicationId("1:1:android:1").setProjectId("haj").setApiKey("key").build());
        ComponentContainer container = new ComponentContainer() {
            @Override
            public Set setOf(Class type) {
                // Only LibraryVersion gets a non-empty set, so the publisher's library set can be
                // checked by identity.
                return type == LibraryVersion.class ? libraries : Collections.emptySet();
            }

            // The app's Context and FirebaseApp; the rest of Firebase's container, which the factories do not call.
            @Override
            public Provider getProvider(Qualified type) {
                Object value = type.equals(Qualified.unqualified(Context.class)) ? app
                        : type.equals(Qualified.unqualified(FirebaseApp.class)) ? firebase : null;
                return value == null ? null : () -> value;
            }

            @Override
            public Deferred getDeferred(Qualified type) {
                return null;
            }

            @Override
            public Provider setOfProvider(Qualified type) {
                return null;
            }
        };
        Object background = new TaskDispatcher(1).create(container);
        assertTrue(background instanceof ScheduledExecutorService);
        // A second kind 1 factory returns the very same executor, while kinds 2 and 3 return
        // different ones.
        assertSame(background, new TaskDispatcher(1).create(container));
        assertTrue(background != new TaskDispatcher(2).create(container) && background != new TaskDispatcher(3).create(container));
        assertSame(UiExecutor.INSTANCE, new TaskDispatcher(4).create(container));
        DefaultUserAgentPublisher publisher = (DefaultUserAgentPublisher) new TaskDispatcher(10).create(container);
        // The publisher holds the container's set itself, and the kind 10 and kind 11 publishers
        // share one registrar.
        assertSame(libraries, publisher.libraryVersions);
        assertSame(publisher.registrar, ((DefaultUserAgentPublisher) new TaskDispatcher(11).create(container)).registrar);
        // The registrars' components: the served packages' where they make them, else a plain one.
        assertTrue(new TaskDispatcher(0).create(container) instanceof AbtComponent);
        // Kinds 5, 6 and 7 all produce a TransportFactory.
        for (int kind : new int[] {5, 6, 7}) {
            assertTrue(new TaskDispatcher(kind).create(container) instanceof TransportFactory);
        }
        // The multi-database component keeps the app Context taken from the container.
        assertSame(app, ((FirestoreMultiDbComponent) new TaskDispatcher(8).create(container)).context);
        assertTrue(new TaskDispatcher(9).create(container) instanceof FirebaseInstallationsApi);
    }

    @Test
    public void loggingCallbacksWriteTheirOwnLine() throws Exception {
        // Each call writes exactly one FIAM.Headless line, in call order, and the arrays below
        // pair each line with its level.
        new TaskDispatcher(4).accept(new Exception("disk"));
        FetchEligibleCampaignsResponse response = new FetchEligibleCampaignsResponse();
        response.messages.addAll(Arrays.asList(new CampaignProto.ThickContent(), new CampaignProto.ThickContent()));
        new TaskDispatcher(8).accept(response);
        new TaskDispatcher(21).run();
        new TaskDispatcher(0).onSuccess("fid-1");
        new TaskDispatcher(1).accept(new Exception());
        // The fetch message counts the two campaigns added to the response.
        String[] expected = {"Cache read error: disk", "Successfully fetched 2 messages from backend",
                "Rate limiter client write success", "Starting InAppMessaging runtime with Installation ID fid-1",
                "Rate limiter client write failure"};
        int[] levels = {Log.WARN, Log.INFO, Log.DEBUG, Log.INFO, Log.ERROR};
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FIAM.Headless");
        assertEquals(expected.length, logs.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], logs.get(i).msg);
            // The levels differ per callback: a warning for the cache error, an error for the
            // failed write and debug for the successful write.
            assertEquals(levels[i], logs.get(i).type);
        }
    }
}
