/*
 * Robolectric tests for the friend controls on PersonProfileActivity, checked through view
 * visibility and through the FriendRequests and Friends nodes. Each test starts from a fresh
 * database with a signed-in user and one seeded profile. The open helper builds the screen for a
 * visited id and lets listeners settle, and click taps a view and settles again. The tests cover
 * own versus other profile, state read back from stored records, and the request, accept, decline,
 * unfriend and re-add sequences, each written on both users' sides.
 */
package soltenia.com.pdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static soltenia.com.pdp.TestSupport.freshDatabase;
import static soltenia.com.pdp.TestSupport.idle;
import static soltenia.com.pdp.TestSupport.read;
import static soltenia.com.pdp.TestSupport.signIn;
import static soltenia.com.pdp.TestSupport.started;
import static soltenia.com.pdp.TestSupport.waitFor;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import soltenia.com.pdp.activities.MessageActivity;
import soltenia.com.pdp.activities.PersonProfileActivity;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * requests and friends are the roots the screen writes under, keyed first by one user and then
     * by the other.
     */
    private DatabaseReference root, requests, friends;
    private String me;

    @Before
    public void setUp() throws Exception {
        root = freshDatabase();
        requests = root.child("FriendRequests");
        friends = root.child("Friends");
        me = signIn("me@example.com");
        root.child("Users/bea/fullname").setValue("Bea Costa");
        // A resource URI gives the visited profile a picture that loads without network.
        root.child("Users/bea/profileimage").setValue("android.resource://soltenia.com.pdp/drawable/heart_like");
    }

    private PersonProfileActivity open(String visited) {
        Intent intent = new Intent().putExtra("visit_user_id", visited);
        PersonProfileActivity screen = Robolectric.buildActivity(PersonProfileActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    /**
     * Seeds a pending request from the visited user the way both sides store it: receive on the
     * signed-in side and sent on the other.
     */
    private PersonProfileActivity openWithRequestFromBea() {
        requests.child(me + "/bea/requesttype").setValue("receive");
        requests.child("bea/" + me + "/requesttype").setValue("sent");
        return open("bea");
    }

    private static int visibility(PersonProfileActivity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    private static void click(PersonProfileActivity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    @Test
    public void ownProfileShowsEditControlsAndNoAddFriend() {
        PersonProfileActivity screen = open(me);

        assertEquals(View.VISIBLE, visibility(screen, R.id.editProfile));
        assertEquals(View.VISIBLE, visibility(screen, R.id.editProfileText));
        // On one's own profile the add-friend icon and its label are gone, not just hidden.
        assertEquals(View.GONE, visibility(screen, R.id.addFriend));
        assertEquals(View.GONE, visibility(screen, R.id.send_friend_request));
    }

    @Test
    public void otherProfileShowsNamePictureAndAddFriend() throws Exception {
        PersonProfileActivity screen = open("bea");

        assertEquals("Bea Costa", ((TextView) screen.findViewById(R.id.my_profile_full_name)).getText().toString());
        ImageView picture = screen.findViewById(R.id.my_profile_pic);
        assertTrue("picture loaded", waitFor(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.profilenew));
        assertEquals(View.VISIBLE, visibility(screen, R.id.addFriend));
        // For another user the edit icon is INVISIBLE rather than GONE, so it keeps its space.
        assertEquals(View.INVISIBLE, visibility(screen, R.id.editProfile));

        // The message icon passes the visited id under VisitKey, the extra MessageActivity reads
        // as the receiver.
        click(screen, R.id.messageImage);
        assertEquals("bea", started(screen, MessageActivity.class).getStringExtra("VisitKey"));
    }

    @Test
    public void stateComesFromTheDatabase() {
        // Only the signed-in user's side is seeded, so the screen is expected to choose its state
        // from that side alone.
        requests.child(me + "/bea/requesttype").setValue("sent");
        requests.child(me + "/cid/requesttype").setValue("receive");
        // A Friends entry holds only the date the friendship began.
        friends.child(me + "/dan/date").setValue("01-May-2024");
        root.child("Users/cid/fullname").setValue("Cid");
        root.child("Users/dan/fullname").setValue("Dan");

        PersonProfileActivity sent = open("bea");
        assertEquals(View.VISIBLE, visibility(sent, R.id.cancel_request_button));
        assertEquals(View.VISIBLE, visibility(sent, R.id.cancel_friend_request));

        PersonProfileActivity received = open("cid");
        assertEquals(View.VISIBLE, visibility(received, R.id.accept_request_button));
        assertEquals(View.VISIBLE, visibility(received, R.id.decline_request_button));
        assertEquals(View.GONE, visibility(received, R.id.cancel_request_button));

        PersonProfileActivity friend = open("dan");
        assertEquals(View.VISIBLE, visibility(friend, R.id.friends));
        ImageView art = friend.findViewById(R.id.addFriend);
        // For a friend, the add-friend icon switches to the friends drawable.
        assertEquals(R.drawable.friends, shadowOf(art.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void sendThenCancelRequest() {
        PersonProfileActivity screen = open("bea");

        click(screen, R.id.addFriend);
        // Sending writes sent on the sender's side and receive on the visited side.
        assertEquals("sent", read(requests.child(me + "/bea/requesttype")));
        assertEquals("receive", read(requests.child("bea/" + me + "/requesttype")));
        assertEquals(View.VISIBLE, visibility(screen, R.id.cancel_request_button));

        click(screen, R.id.cancel_request_button);
        // Cancelling deletes both sides and brings back the send control.
        assertNull(read(requests.child(me + "/bea")));
        assertNull(read(requests.child("bea/" + me)));
        assertEquals(View.VISIBLE, visibility(screen, R.id.send_friend_request));
        assertEquals("Friend request cancelled.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void acceptThenUnfriendThenAddAgain() {
        PersonProfileActivity screen = openWithRequestFromBea();

        click(screen, R.id.accept_request_button);
        String today = new SimpleDateFormat("dd-MMMM-yyyy").format(new Date());
        // Accepting writes today's date in the same dd-MMMM-yyyy pattern on both sides and clears
        // both requests.
        assertEquals(today, read(friends.child(me + "/bea/date")));
        assertEquals(today, read(friends.child("bea/" + me + "/date")));
        assertNull(read(requests.child(me)));
        assertNull(read(requests.child("bea")));
        assertEquals(View.VISIBLE, visibility(screen, R.id.friends));

        // Tapping the icon of a friend reveals unfriend rather than sending a request.
        click(screen, R.id.addFriend);
        assertEquals(View.VISIBLE, visibility(screen, R.id.unfriend_button));
        click(screen, R.id.unfriend_button);
        // With only this one friendship stored, removing both sides leaves the whole Friends node
        // empty.
        assertNull(read(friends));
        assertEquals(View.VISIBLE, visibility(screen, R.id.send_friend_request));

        // A third tap sends a new request, so the flow starts over and unfriend is no longer
        // shown.
        click(screen, R.id.addFriend);
        assertEquals("sent", read(requests.child(me + "/bea/requesttype")));
        assertNotEquals(View.VISIBLE, visibility(screen, R.id.unfriend_button));
    }

    @Test
    public void declineRequest() {
        PersonProfileActivity screen = openWithRequestFromBea();

        click(screen, R.id.decline_request_button);
        // Declining removes both sides, which here empties FriendRequests, and hides
        // booleanContainer.
        assertNull(read(requests));
        assertEquals(View.VISIBLE, visibility(screen, R.id.send_friend_request));
        assertEquals(View.GONE, visibility(screen, R.id.booleanContainer));
    }
}
