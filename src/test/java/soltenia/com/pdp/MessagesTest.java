/*
 * Robolectric tests for the chat flow, run against a fresh database from TestSupport. One test
 * drives two MessageActivity screens under alternating sign-ins and checks the rows, the input
 * reset, the empty-text toast and the mirrored Chats summary. The other binds ChatsAdapter rows
 * inside a bare Activity and checks the name, shortened message, date, picture, click target and
 * rebinding. The helpers set text and click, then call idle so database callbacks land before the
 * assertions.
 */
package soltenia.com.pdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static soltenia.com.pdp.TestSupport.freshDatabase;
import static soltenia.com.pdp.TestSupport.idle;
import static soltenia.com.pdp.TestSupport.read;
import static soltenia.com.pdp.TestSupport.row;
import static soltenia.com.pdp.TestSupport.signIn;
import static soltenia.com.pdp.TestSupport.started;
import static soltenia.com.pdp.TestSupport.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import soltenia.com.pdp.activities.MessageActivity;
import soltenia.com.pdp.adapters.ChatsAdapter;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private DatabaseReference root;

    @Before
    public void setUp() throws Exception {
        // A new database per test keeps records from one test out of the next.
        root = freshDatabase();
    }

    private static MessageActivity chatWith(String partner) {
        Intent intent = new Intent().putExtra("VisitKey", partner);
        // setup takes the activity through create, start and resume, so its child listener is
        // attached before idle delivers the stored messages.
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    private static void send(MessageActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.input_message)).setText(text);
        screen.findViewById(R.id.send_message_button).performClick();
        idle();
    }

    /**
     * A row shows either its send or its receive container, so the container must be visible
     * before its text counts.
     */
    private static String shown(View row, int container, int message) {
        assertEquals(View.VISIBLE, row.findViewById(container).getVisibility());
        return ((TextView) row.findViewById(message)).getText().toString();
    }

    @Test
    public void twoUsersExchangeMessages() {
        // The partner signs in first only to get a uid; the later sign-in makes the other user
        // current for the first screen.
        String bea = signIn("bea@example.com");
        String ana = signIn("ana@example.com");
        MessageActivity anaScreen = chatWith(bea);
        send(anaScreen, "Hi Bea");
        send(anaScreen, "How are you?");
        assertEquals("", ((EditText) anaScreen.findViewById(R.id.input_message)).getText().toString());

        // Signing in again makes the partner current, while the first screen stays open.
        signIn("bea@example.com");
        MessageActivity beaScreen = chatWith(ana);
        send(beaScreen, "Hi Ana");
        send(beaScreen, "Fine");
        // Empty text only raises a toast, so the count below stays at four.
        send(beaScreen, "");
        assertEquals("Please type a message first...", ShadowToast.getTextOfLatestToast());

        RecyclerView list = beaScreen.findViewById(R.id.messages_list);
        // Four rows: two received from the first user and two sent by the current one.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Hi Bea", shown(row(list, 0), R.id.receiveContainer, R.id.message_area_receive));
        assertEquals("How are you?", shown(row(list, 1), R.id.receiveContainer, R.id.message_area_receive));
        assertEquals("Hi Ana", shown(row(list, 2), R.id.sendContainer, R.id.message_area_sender));
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.receiveContainer).getVisibility());
        // Only the time appears on a sent row, as two digits, a colon and two digits.
        assertTrue(shown(row(list, 3), R.id.sendContainer, R.id.time_sender).matches("\\d\\d:\\d\\d"));

        String today = new SimpleDateFormat("dd-MMMM-yyyy").format(new Date());
        // Both Chats entries hold the last message sent from either side.
        for (String side : new String[] {ana + "/" + bea, bea + "/" + ana}) {
            assertEquals("Fine", read(root.child("Chats/" + side + "/message")));
            assertEquals(today, read(root.child("Chats/" + side + "/date")));
        }
    }

    @Test
    public void chatRowShowsPartnerLastMessageAndDateAndOpensChat() throws Exception {
        String me = signIn("ana@example.com");
        root.child("Users/bea/fullname").setValue("Bea Costa");
        root.child("Users/bea/profileimage").setValue("android.resource://soltenia.com.pdp/drawable/heart_like");
        root.child("Users/cid/fullname").setValue("Cid Dias");
        root.child("Users/cid/profileimage").setValue("android.resource://soltenia.com.pdp/drawable/heart_like");
        // The message is 61 characters long, so the row is expected to show the first 50 followed
        // by three dots.
        String longMessage = "0123456789012345678901234567890123456789012345678901234567890";
        Map<String, Object> chat = new HashMap<>();
        chat.put("message", longMessage);
        // Stored with the full month name; the row is expected to show the short form.
        chat.put("date", "05-January-2021");
        root.child("Chats/" + me + "/bea").setValue(chat);

        // A plain Activity hosts the list so that the intent started by a row click can be read
        // back.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        ChatsAdapter adapter = new ChatsAdapter(host, Arrays.asList("bea", "cid"));
        list.setAdapter(adapter);
        host.setContentView(list);
        View row = row(list, 0);

        assertEquals("Bea Costa", ((TextView) row.findViewById(R.id.fullname)).getText().toString());
        assertEquals(longMessage.substring(0, 50) + "...", ((TextView) row.findViewById(R.id.message)).getText().toString());
        assertEquals("05-Jan-2021", ((TextView) row.findViewById(R.id.date)).getText().toString());
        ImageView photo = row.findViewById(R.id.profile_image);
        // The picture loads asynchronously, so waitFor polls until the profilenew placeholder is
        // replaced.
        assertTrue("photo loaded", waitFor(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.profilenew));
        row.performClick();
        assertEquals("bea", started(host, MessageActivity.class).getStringExtra("VisitKey"));

        // Bound again to another partner, as when scrolled, the row follows only that partner.
        adapter.bindViewHolder((ChatsAdapter.MessageViewHolder) list.getChildViewHolder(row), 1);
        // Renaming the first partner could only affect this row through a listener left over from
        // the first bind.
        root.child("Users/bea/fullname").setValue("Bea Lima");
        idle();
        assertEquals("Cid Dias", ((TextView) row.findViewById(R.id.fullname)).getText().toString());
    }
}
