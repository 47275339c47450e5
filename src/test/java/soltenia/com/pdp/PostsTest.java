/*
 * Robolectric tests for the post list on a visited profile and for the comments screen it opens.
 * Each test starts from a fresh database with a signed-in user, seeds posts through post, which
 * returns the push key, and opens PersonProfileActivity through profilePosts. Likes and comments
 * are then written directly or by clicking, with idle letting listeners catch up before the rows
 * are checked. The tests pin down ordering, filtering by author, singular and plural counts, like
 * toggling, and that a rebound row follows only its new post.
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

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import soltenia.com.pdp.activities.CommentsActivity;
import soltenia.com.pdp.activities.PersonProfileActivity;

@RunWith(RobolectricTestRunner.class)
public class PostsTest {

    /**
     * A drawable resource URI, so image loading needs no network.
     */
    private static final String IMAGE = "android.resource://soltenia.com.pdp/drawable/heart_like";

    private DatabaseReference root;
    private String me;

    @Before
    public void setUp() throws Exception {
        root = freshDatabase();
        me = signIn("me@example.com");
    }

    /**
     * Writes every field the post row displays; push keys follow creation order, so a post made
     * later sorts after earlier ones.
     */
    private String post(String uid, String description) {
        Map<String, Object> post = new HashMap<>();
        post.put("uid", uid);
        post.put("fullname", "Name of " + uid);
        post.put("date", "05-January-2021");
        post.put("time", "10:30");
        post.put("description", description);
        post.put("profileimage", IMAGE);
        post.put("postimage", IMAGE);
        DatabaseReference ref = root.child("Posts").push();
        ref.setValue(post);
        return ref.getKey();
    }

    /**
     * Passes the author id under visit_user_id, the extra the profile screen reads.
     */
    private RecyclerView profilePosts(String visited) {
        Intent intent = new Intent().putExtra("visit_user_id", visited);
        PersonProfileActivity screen = Robolectric.buildActivity(PersonProfileActivity.class, intent).setup().get();
        idle();
        return screen.findViewById(R.id.all_users_post_list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsVisitedUsersPostsNewestFirst() throws Exception {
        post("bea", "older");
        // Another author's post sits between the two, so the list must filter by uid rather than
        // take every post.
        post("cid", "not Bea's");
        post("bea", "newer");
        RecyclerView list = profilePosts("bea");

        assertEquals(2, list.getAdapter().getItemCount());
        // Adapter position 1 holds the later key, yet getTop shows it drawn above position 0, so
        // the list is expected to put the newest post on top.
        View newest = row(list, 1);
        assertTrue("newest on top", newest.getTop() < row(list, 0).getTop());
        assertEquals("newer", text(newest, R.id.post_description));
        assertEquals("Name of bea", text(newest, R.id.post_user_name));
        // The date and time texts are expected to carry a leading space.
        assertEquals(" 05-January-2021", text(newest, R.id.post_date));
        assertEquals(" 10:30", text(newest, R.id.post_time));
        ImageView postImage = newest.findViewById(R.id.post_image);
        ImageView userImage = newest.findViewById(R.id.post_User_image);
        assertTrue("images loaded", waitFor(() -> postImage.getDrawable() != null
                && shadowOf(userImage.getDrawable()).getCreatedFromResId() != R.drawable.profilenew));
    }

    @Test
    public void heartTogglesLikeAndCounts() {
        String key = post("bea", "liked");
        // A like from another user already exists, so the count starts at one and uses the
        // singular.
        root.child("Likes/" + key + "/cid").setValue(true);
        View row = row(profilePosts("bea"), 0);
        ImageView heart = row.findViewById(R.id.like_img);
        assertEquals("1 like", text(row, R.id.no_likes));

        heart.performClick();
        idle();
        // The first tap stores true under the signed-in uid, which raises the count to two and
        // shows the filled heart.
        assertEquals(true, read(root.child("Likes/" + key + "/" + me)));
        assertEquals("2 likes", text(row, R.id.no_likes));
        assertEquals(R.drawable.heart_like, shadowOf(heart.getDrawable()).getCreatedFromResId());

        heart.performClick();
        idle();
        // The second tap removes the entry rather than writing false, so the count falls back to
        // one.
        assertEquals(null, read(root.child("Likes/" + key + "/" + me)));
        assertEquals("1 like", text(row, R.id.no_likes));
        assertEquals(R.drawable.heart, shadowOf(heart.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tapOnOneHeartTogglesOnlyThatPostWhileOtherLikesArrive() {
        String first = post("bea", "first");
        String second = post("bea", "second");
        RecyclerView list = profilePosts("bea");
        View firstHeart = row(list, 0).findViewById(R.id.like_img);
        View secondHeart = row(list, 1).findViewById(R.id.like_img);
        firstHeart.performClick();
        idle();

        // Another user's like on the second post arrives between the two taps; the second tap must
        // still add the signed-in user's like there, and the like on the first post must survive.
        root.child("Likes/" + second + "/cid").setValue(true);
        secondHeart.performClick();
        idle();
        assertEquals(true, read(root.child("Likes/" + first + "/" + me)));
        assertEquals(true, read(root.child("Likes/" + second + "/" + me)));
    }

    @Test
    public void commentCounts() {
        post("bea", "none");
        String one = post("bea", "one");
        String two = post("bea", "two");
        // Comments here are bare strings, since only the number of children is counted.
        root.child("Posts/" + one + "/Comments").push().setValue("a");
        root.child("Posts/" + two + "/Comments").push().setValue("a");
        root.child("Posts/" + two + "/Comments").push().setValue("b");
        RecyclerView list = profilePosts("bea");

        // Rows follow push order and give 0, 1 and 2 comments, with the plural used except for
        // one.
        assertEquals("0 comments", text(row(list, 0), R.id.no_comments));
        assertEquals("1 comment", text(row(list, 1), R.id.no_comments));
        assertEquals("2 comments", text(row(list, 2), R.id.no_comments));

        // A holder bound to another post, as when scrolled, shows only that post's count.
        View view = LayoutInflater.from(list.getContext()).inflate(R.layout.all_posts_layout, list, false);
        PersonProfileActivity.PostsViewHolder holder = new PersonProfileActivity.PostsViewHolder(view);
        holder.setNoOfComments(one);
        holder.setNoOfComments(two);
        // Emptying the first post's comments could only change this view through a listener left
        // from the first call, so the text must stay at two.
        root.child("Posts/" + one + "/Comments").removeValue();
        idle();
        assertEquals("2 comments", text(view, R.id.no_comments));
    }

    @Test
    public void commentIconOpensCommentsWhichListAndAdd() {
        String key = post("bea", "with comments");
        Map<String, Object> first = new HashMap<>();
        first.put("comment", "first");
        root.child("Posts/" + key + "/Comments").push().setValue(first);
        RecyclerView posts = profilePosts("bea");
        View postRow = row(posts, 0);

        postRow.findViewById(R.id.comment_img).performClick();
        // started returns the intent the profile screen launched, and the comments screen is then
        // built from that very intent.
        Intent intent = started((android.app.Activity) posts.getContext(), CommentsActivity.class);
        assertEquals(key, intent.getStringExtra("VisitKey"));
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        RecyclerView list = comments.findViewById(R.id.comments_list);
        EditText input = comments.findViewById(R.id.comment_input);

        // Clicking with nothing typed only shows a toast and writes nothing.
        comments.findViewById(R.id.post_comment_button).performClick();
        assertEquals("Please write text to comment...", ShadowToast.getTextOfLatestToast());
        input.setText("second");
        comments.findViewById(R.id.post_comment_button).performClick();
        idle();

        // The seeded comment comes first and the new one second, matching push order.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("first", text(row(list, 0), android.R.id.text1));
        assertEquals("second", text(row(list, 1), android.R.id.text1));
        // The profile row's count updates to two while the comments screen is open.
        assertEquals("2 comments", text(postRow, R.id.no_comments));
        // The second child of the comments node is taken as the new comment and must carry the
        // signed-in uid.
        Map<?, ?> added = (Map<?, ?>) ((Map<?, ?>) read(root.child("Posts/" + key + "/Comments"))).values().toArray()[1];
        assertEquals(me, added.get("uid"));
        assertEquals("", input.getText().toString());
    }
}
