/*
 * Holds helpers for Robolectric tests that run the app against the in-memory Firebase classes.
 * freshDatabase drops the database singleton and registers Picasso's provider. signIn and read use
 * the same calls as the app. idle and waitFor run the paused main looper, where database events
 * and task callbacks wait, so tests call them after each action and before asserting. row and
 * started then read the resulting screen state.
 */
package soltenia.com.pdp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** What the tests share: an empty database, signing in, and running the main thread. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * A new, empty database, so that listeners of earlier tests' screens hear nothing more, and
     * Picasso's provider created, as Android does at start.
     */
    public static DatabaseReference freshDatabase() throws ReflectiveOperationException {
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Clearing the private static field makes the next getInstance build an empty tree with no
        // registrations. References taken earlier keep pointing at the old database object.
        Field instance = FirebaseDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return FirebaseDatabase.getInstance().getReference();
    }

    public static String signIn(String email) {
        // The sign-in task is complete on return, so the user is already set. An empty email fails
        // the task and leaves the current user unchanged, so getUid then throws only if nobody
        // signed in before.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret");
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** The value stored at ref, read as the app reads it. */
    public static Object read(DatabaseReference ref) {
        AtomicReference<Object> value = new AtomicReference<>();
        // A single-value listener is not kept, so it fires once, during the idle below. Nothing in
        // the in-memory database calls onCancelled, so a missing value reads as null.
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value.set(snapshot.getValue());
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value.get();
    }

    /** Runs what is due on the main thread: database events and task callbacks. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits, a few seconds at most, for work that image loaders finish on other threads, moving
     * the clock on too, for the delays they set on it.
     */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Makes up to 100 rounds of 50 ms sleep plus 50 ms of looper time, about five seconds in
        // all. It then returns false, rather than throwing, if the condition still fails.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return condition.getAsBoolean();
    }

    /** The row shown for position, once bound; the tests' screen is tall enough for all. */
    public static View row(RecyclerView list, int position) {
        idle();
        // findViewHolderForAdapterPosition gives null when no holder is bound there, for example
        // past the adapter's count, and this line then throws NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The intent the activity started last, with its target class checked. */
    public static Intent started(Activity from, Class<?> target) {
        // getNextStartedActivity removes the intent it returns, so repeated calls check started
        // activities one by one, in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(target.getName())) {
            throw new AssertionError("expected " + target.getSimpleName() + " to be started, got " + intent);
        }
        return intent;
    }
}
