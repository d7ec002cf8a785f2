/*
 * Bundles many single-method callbacks for Firebase and datatransport code into one class, where
 * the int kind picks the behaviour at each call. apply runs event-store cursor queries and
 * readers, throws timeout errors and maps or filters in-app messaging campaign data. create builds
 * Firebase components from a container, while accept and run only log outcomes. processRegistrar,
 * handle, test and onSuccess behave the same whatever kind is. The kind is fixed at construction,
 * so an instance keeps one behaviour per interface for its whole life.
 */
package app.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationException;
import com.google.android.datatransport.runtime.util.PriorityMapping;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.abt.component.AbtRegistrar;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.concurrent.UiExecutor;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.firestore.FirestoreRegistrar;
import com.google.firebase.inappmessaging.internal.Logging;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;
import com.google.firebase.platforminfo.GlobalLibraryVersionRegistrar;
import com.google.firebase.platforminfo.LibraryVersion;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.google.internal.firebase.inappmessaging.v1.CampaignProto;
import com.google.internal.firebase.inappmessaging.v1.sdkserving.CampaignImpression;
import com.google.internal.firebase.inappmessaging.v1.sdkserving.CampaignImpressionList;
import com.google.internal.firebase.inappmessaging.v1.sdkserving.FetchEligibleCampaignsResponse;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.operators.observable.ObservableFromIterable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * One class serves many small callbacks. Each interface method reads kind with its own numbering,
 * so the same number means different things in apply, create, accept and run.
 */
public final class TaskDispatcher implements SQLiteEventStore.Function, LibraryVersionComponent.VersionExtractor, ComponentRegistrarProcessor, Deferred.DeferredHandler, OnSuccessListener, Action, Function, Predicate, ComponentFactory, Consumer {
    
    /**
     * Read only by the switches in apply, create, accept and run; the other interface methods
     * ignore it.
     */
    public final int kind;
    
    /**
     * The same number can be reused across interfaces: kind 3 is the transport-context query in
     * apply, LITE_EXECUTOR in create and the cache-fetch log in accept.
     */
    public TaskDispatcher(int kind) {
        super();
        
        this.kind = kind;
    }
    
    /**
     * Cursor and timeout handlers plus message mappers; an unlisted kind treats obj as a Throwable
     * and returns Completable.complete().
     */
    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 3: {
                SQLiteDatabase database = (SQLiteDatabase) obj;
                // Kind 3 selects the distinct transport contexts that have at least one event and
                // hands the cursor to a new kind-7 instance, which turns the rows into
                // TransportContext objects.
                return (List) SQLiteEventStore.tryWithCursor(database.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                        new String[0]), new TaskDispatcher(7));
            }
            case 4: {
                Throwable error = (Throwable) obj;
                // Kinds 4 and 6 never return; each wraps the timeout cause in a
                // SynchronizationException.
                throw new SynchronizationException("Timed out while trying to open db.", error);
            }
            case 5: {
                Cursor cursor = (Cursor) obj;
                // Kind 5 returns the first column of the first row as a long, or 0 for an empty
                // result; kind 11 below differs only by returning null when empty.
                return cursor.moveToNext() ? cursor.getLong(0) : 0L;
            }
            case 6: {
                Throwable error = (Throwable) obj;
                throw new SynchronizationException("Timed out while trying to acquire the lock.", error);
            }
            case 7: {
                Cursor cursor = (Cursor) obj;
                ArrayList arrayList = new ArrayList();
                while (cursor.moveToNext()) {
                    TransportContext.Builder builder = TransportContext.builder();
                    // Column indexes follow the kind-3 select order: 1 backend_name, 2 priority, 3
                    // extras; column 0, the id, is not read.
                    builder.setBackendName(cursor.getString(1));
                    builder.setPriority(PriorityMapping.valueOf(cursor.getInt(2)));
                    String string = cursor.getString(3);
                    // Extras are stored as Base64 text decoded with default flags; a null column
                    // stays null rather than becoming an empty array.
                    builder.setExtras(string == null ? null : Base64.decode(string, 0));
                    arrayList.add(builder.build());
                }
                return arrayList;
            }
            case 8: {
                Cursor cursor = (Cursor) obj;
                // Kind 8 reports whether the query returned any row without moving the cursor;
                // kind 9 advances it and reports whether a row was there.
                return cursor.getCount() > 0;
            }
            case 9: {
                return ((Cursor) obj).moveToNext();
            }
            case 10: {
                Cursor cursor = (Cursor) obj;
                // joins all blobs of the result into one array
                ArrayList chunks = new ArrayList();
                int totalLength = 0;
                // Two passes: the first sums the blob lengths, the second copies them in row
                // order. Example: blobs of 3 and 5 bytes give totalLength 8, copied to offsets 0
                // and 3; an empty result gives a zero-length array, not null.
                while (cursor.moveToNext()) {
                    byte[] blob = cursor.getBlob(0);
                    chunks.add(blob);
                    totalLength += blob.length;
                }
                byte[] result = new byte[totalLength];
                int offset = 0;
                for (int index = 0; index < chunks.size(); index++) {
                    byte[] chunk = (byte[]) chunks.get(index);
                    System.arraycopy(chunk, 0, result, offset, chunk.length);
                    offset += chunk.length;
                }
                return result;
            }
            case 11: {
                Cursor cursor = (Cursor) obj;
                return cursor.moveToNext() ? Long.valueOf(cursor.getLong(0)) : null;
            }
            case 22: {
                // Kind 22 extracts the already-seen campaign list from the impression list; kind
                // 24 below maps one impression to its campaign id.
                return ((CampaignImpressionList) obj).getAlreadySeenCampaignsList();
            }
            case 23: {
                List list = (List) obj;
                if (list == null) {
                    // Kind 23 rejects a null list with a NullPointerException before wrapping it
                    // as an observable.
                    throw new NullPointerException("source is null");
                }
                return new ObservableFromIterable<>(list);
            }
            case 24: {
                return ((CampaignImpression) obj).getCampaignId();
            }
            case 25: {
                CampaignProto.ThickContent message = (CampaignProto.ThickContent) obj;
                int type = message.getContent().getMessageDetailsCase().ordinal();
                Maybe result;
                // Only the ordinals 0 to 3 (banner, modal, image only, card) are displayable; any
                // other case maps to Maybe.empty().
                if (type != 0 && type != 1 && type != 2 && type != 3) {
                    // A filtered message is logged at debug level and yields an empty Maybe, so
                    // nothing further is emitted for it.
                    Logging.logd("Filtering non-displayable message");
                    result = Maybe.empty();
                } else {
                    result = Maybe.just(message);
                }
                return result;
            }
            default: {
                Throwable error = (Throwable) obj;
                // The incoming Throwable is dropped and replaced by a completed Completable, so
                // the failure does not propagate to the caller.
                return Completable.complete();
            }
        }
    }
    
    @Override
    public final Object create(ComponentContainer container) {
        // Kinds 0 and 5 to 9 pass the container to static methods of the named registrars, kinds 1
        // to 4 return shared executors, and any other kind builds a DefaultUserAgentPublisher.
        switch (this.kind) {
            case 0: {
                return AbtRegistrar.a(container);
            }
            case 1: {
                return ExecutorsRegistrar.BG_EXECUTOR.get();
            }
            case 2: {
                return ExecutorsRegistrar.BLOCKING_EXECUTOR.get();
            }
            case 3: {
                return ExecutorsRegistrar.LITE_EXECUTOR.get();
            }
            case 4: {
                return UiExecutor.INSTANCE;
            }
            case 5: {
                return TransportRegistrar.b(container);
            }
            case 6: {
                return TransportRegistrar.c(container);
            }
            case 7: {
                return TransportRegistrar.a(container);
            }
            case 8: {
                return FirestoreRegistrar.a(container);
            }
            case 9: {
                return FirebaseInstallationsRegistrar.a(container);
            }
            default: {
                // Collects every LibraryVersion component the container provides; the set and the
                // shared registrar together feed the user-agent publisher.
                Set set = container.setOf(LibraryVersion.class);
                // lazily created shared instance
                GlobalLibraryVersionRegistrar instance = GlobalLibraryVersionRegistrar.INSTANCE;
                // Double-checked creation: the second read inside the class lock makes a thread
                // that waited reuse the instance another thread has just stored.
                if (instance == null) {
                    synchronized (GlobalLibraryVersionRegistrar.class) {
                        instance = GlobalLibraryVersionRegistrar.INSTANCE;
                        if (instance == null) {
                            instance = new GlobalLibraryVersionRegistrar();
                            GlobalLibraryVersionRegistrar.INSTANCE = instance;
                        }
                    }
                }
                return new DefaultUserAgentPublisher(set, instance);
            }
        }
    }
    
    @Override
    public final void accept(Object obj) {
        // Every kind only logs: kinds 0 and 1 at error level without the exception text, the rest
        // through Logging, where Throwable kinds append only getMessage().
        switch (this.kind) {
            case 0: {
                Throwable error = (Throwable) obj;
                Log.e("FIAM.Headless", "Impression store write failure");
                return;
            }
            case 1: {
                Throwable error = (Throwable) obj;
                Log.e("FIAM.Headless", "Rate limiter client write failure");
                return;
            }
            case 2: {
                Logging.logd("Event Triggered: " + (String) obj);
                return;
            }
            case 3: {
                FetchEligibleCampaignsResponse response = (FetchEligibleCampaignsResponse) obj;
                // The fetched response is not inspected; only the fact that it came from cache is
                // logged.
                Logging.logd("Fetched from cache");
                return;
            }
            case 4: {
                Throwable error = (Throwable) obj;
                Logging.logw(android.support.v4.media.StringSteps.b("Cache read error: ").append(error.getMessage()).toString());
                return;
            }
            case 5: {
                Throwable error = (Throwable) obj;
                Logging.logw(android.support.v4.media.StringSteps.b("Impressions store read fail: ").append(error.getMessage()).toString());
                return;
            }
            case 6: {
                Logging.logi("App foreground rate limited ? : " + (Boolean) obj);
                return;
            }
            case 7: {
                Throwable error = (Throwable) obj;
                Logging.logw(android.support.v4.media.StringSteps.b("Cache write error: ").append(error.getMessage()).toString());
                return;
            }
            case 8: {
                FetchEligibleCampaignsResponse response = (FetchEligibleCampaignsResponse) obj;
                // Locale.US keeps the digit formatting of the count independent of the device
                // locale.
                Logging.logi(String.format(Locale.US, "Successfully fetched %d messages from backend",
                        Integer.valueOf(response.getMessagesList().size())));
                return;
            }
            case 9: {
                Throwable error = (Throwable) obj;
                Logging.logw(android.support.v4.media.StringSteps.b("Service fetch error: ").append(error.getMessage()).toString());
                return;
            }
            default: {
                Throwable error = (Throwable) obj;
                // Any unlisted kind, including 10 and above, treats obj as a Throwable, so passing
                // another type throws ClassCastException.
                Logging.logw(android.support.v4.media.StringSteps.b("Impression store read fail: ").append(error.getMessage()).toString());
                return;
            }
        }
    }
    
    @Override
    public final void run() {
        // Kinds 20 and 21 log their write successes; every other kind logs a cache write.
        switch (this.kind) {
            case 20:
                Logging.logd("Impression store write success");
                return;
            case 21:
                Logging.logd("Rate limiter client write success");
                return;
            default:
                Logging.logd("Wrote to cache");
                return;
        }
    }
    
    @Override
    public final List processRegistrar(ComponentRegistrar registrar) {
        // Returns the registrar's components unchanged, whatever kind is.
        return registrar.getComponents();
    }
    
    @Override
    public final void handle(Provider provider) {
        // nothing to do
    }
    
    @Override
    public final boolean test(Object o) {
        // Passes exactly the false values; a null argument throws NullPointerException on
        // unboxing.
        return !(Boolean) o;
    }
    
    @Override
    public final void onSuccess(Object obj) {
        // Logs the installation id received on success; kind plays no part.
        Logging.logi("Starting InAppMessaging runtime with Installation ID " + (String) obj);
    }
    
}
