/*
 * Shows a user's profile from Firebase Realtime Database and, on another user's profile, lets the
 * signed-in user send, cancel, accept or decline a friend request or unfriend. It also lists the
 * visited user's posts with live like and comment counts. onCreate reads the visited uid, wires
 * the buttons, listens to the user node for name and picture (rerunning checkButtonStatus), and
 * starts a FirebaseRecyclerAdapter over the posts; onStart runs checkFriendship. Each friendship
 * action writes or removes a mirrored pair of entries, one under each uid, starting the second
 * inside the first's completion callback, and changes the view and relationship_state only after
 * both succeed. The add-friend click reads relationship_state and friends to decide what to do.
 */
package soltenia.com.pdp.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import soltenia.com.pdp.R;
import soltenia.com.pdp.models.Posts;

public class PersonProfileActivity extends AppCompatActivity {

    private TextView add_friend_txt, cancel_friend_request, friends_txt, edit_profile_txt;
    private ImageView edit_profile, message, add_friend;
    private DatabaseReference UsersRef;
    private DatabaseReference FriendsRef;
    private FirebaseAuth mAuth;
    /**
     * mLike guards the like toggle of a post row; friends mirrors whether Friends/{currentUserID}
     * holds visit_key.
     */
    private boolean mLike, friends;
    private DatabaseReference FriendRequestsRef;
    /**
     * Uid of the signed-in user; every FriendRequests and Friends path below is built from this
     * uid and visit_key, in both orders.
     */
    String currentUserID;
    /**
     * saveCurrentDate is written as the "date" value of a new friendship in acceptFriendRequest;
     * it is taken once in onCreate, so it is the date the screen was opened, not the date of the
     * click.
     */
    private String saveCurrentDate, saveCurrentTime, postRandomName;
    /**
     * Row holding the accept, decline, cancel and unfriend buttons; each handler below shows or
     * hides it along with the buttons inside it.
     */
    private LinearLayout booleanContainer;
    private Button accept, decline, cancel, unfriend;

    private RecyclerView postList;
    /**
     * Uid of the profile being shown, taken from the launching intent; key for the Users node, the
     * posts query and the second half of every friendship path.
     */
    private String visit_key;
    /**
     * One of "NOT FRIENDS", "REQUEST SENT", "REQUEST RECEIVED" or "FRIENDS"; the add-friend click
     * only acts when it is "NOT FRIENDS".
     */
    private String relationship_state;

    private ProgressDialog loadingBar;
    private DatabaseReference LikesRef;
    private DatabaseReference PostsRef;
    /**
     * Kept so onDestroy can detach the same listener object from the same reference.
     */
    private ValueEventListener userListener;
    /**
     * Created in DisplayUserPosts and stopped in onDestroy, so onCreate must have run
     * DisplayUserPosts before onDestroy can run.
     */
    private FirebaseRecyclerAdapter<Posts, PostsViewHolder> firebaseRecyclerAdapter;


    /**
     * Order matters here: references and views must be set before the listeners that use them are
     * attached, and postList needs its layout manager before DisplayUserPosts sets the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_profile);


        // The launching intent must carry a "visit_user_id" extra; without extras or that key,
        // this line throws and the activity does not start.
        visit_key = getIntent().getExtras().get("visit_user_id").toString();

        mAuth = FirebaseAuth.getInstance();
        // Requires a signed-in user; getCurrentUser() returns null when nobody is signed in, and
        // getUid() would then throw.
        currentUserID = mAuth.getCurrentUser().getUid();
        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        PostsRef = FirebaseDatabase.getInstance().getReference().child("Posts");
        FriendsRef = FirebaseDatabase.getInstance().getReference().child("Friends");
        LikesRef = FirebaseDatabase.getInstance().getReference().child("Likes");
        FriendRequestsRef = FirebaseDatabase.getInstance().getReference().child("FriendRequests");


        Calendar calFordDate = Calendar.getInstance();
        // Pattern gives a two-digit day, the full month name in the default locale and a
        // four-digit year, joined by hyphens.
        SimpleDateFormat currentDate = new SimpleDateFormat("dd-MMMM-yyyy");
        saveCurrentDate = currentDate.format(calFordDate.getTime());

        Calendar calFordTime = Calendar.getInstance();
        SimpleDateFormat currentTime = new SimpleDateFormat("HH:mm");
        saveCurrentTime = currentTime.format(calFordTime.getTime());

        loadingBar = new ProgressDialog(this);

        postRandomName = saveCurrentDate + saveCurrentTime;

        TextView full_name_txt = findViewById(R.id.my_profile_full_name);

        ImageView profile_pic = findViewById(R.id.my_profile_pic);

        // Starting state until checkButtonStatus or checkFriendship reads the database; until then
        // a click on add_friend sends a request.
        relationship_state = "NOT FRIENDS";

        add_friend = findViewById(R.id.addFriend);

        edit_profile = findViewById(R.id.editProfile);

        add_friend_txt = findViewById(R.id.send_friend_request);

        cancel_friend_request = findViewById(R.id.cancel_friend_request);

        friends_txt = findViewById(R.id.friends);

        edit_profile_txt = findViewById(R.id.editProfileText);

        message = findViewById(R.id.messageImage);

        booleanContainer = findViewById(R.id.booleanContainer);

        accept = findViewById(R.id.accept_request_button);

        decline = findViewById(R.id.decline_request_button);

        cancel = findViewById(R.id.cancel_request_button);

        unfriend = findViewById(R.id.unfriend_button);

        // Edit controls start hidden and are only shown when the profile is the viewer's own.
        edit_profile.setVisibility(View.INVISIBLE);
        edit_profile_txt.setVisibility(View.INVISIBLE);


        // On the viewer's own profile the friend buttons get no click listeners, so the request
        // and friendship paths below cannot run.
        if (currentUserID.equals(visit_key)) {

            edit_profile.setVisibility(View.VISIBLE);
            edit_profile_txt.setVisibility(View.VISIBLE);
            add_friend.setVisibility(View.GONE);
            add_friend_txt.setVisibility(View.GONE);
            add_friend.setEnabled(false);

        } else {

            // Two checks, run one after the other: in "NOT FRIENDS" a request is sent; when
            // friends is true the unfriend button is shown instead. In "REQUEST SENT" or "REQUEST
            // RECEIVED" with friends false, the click does nothing.
            add_friend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    if (relationship_state.equals("NOT FRIENDS")) {

                        // Asynchronous: relationship_state only becomes "REQUEST SENT" when both
                        // writes complete, so a second quick click can send again.
                        sendFriendRequest();

                    }
                    // friends is set by checkFriendship in onStart, and kept in step when
                    // acceptFriendRequest or unFriend succeeds.
                    if (friends) {

                        booleanContainer.setVisibility(View.VISIBLE);
                        unfriend.setVisibility(View.VISIBLE);
                        cancel.setVisibility(View.GONE);
                        accept.setVisibility(View.GONE);
                        decline.setVisibility(View.GONE);
                        unfriend.setEnabled(true);



                    }

                }
            });


            // The toast appears as soon as the removals are started; the view only changes if both
            // removals succeed.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    cancelFriendRequest();
                    showShortToast("Friend request cancelled.");

                }
            });



            // Only shown when checkButtonStatus finds a "receive" entry, so acceptFriendRequest
            // runs when visit_key has sent a request to the viewer.
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    acceptFriendRequest();

                }
            });


            decline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    declineFriendRequest();

                }
            });



            unfriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    unFriend();

                }
            });



        }





        postList = findViewById(R.id.all_users_post_list);
        // Turned off so this list scrolls together with the surrounding profile layout rather than
        // on its own.
        postList.setNestedScrollingEnabled(false);


        // Persistent listener: it runs once with the current user node and again on every change
        // to it, until onDestroy removes it. Each run calls checkButtonStatus again.
        userListener = UsersRef.child(visit_key).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {


                // A missing user node leaves the name and picture untouched and skips
                // checkButtonStatus.
                if (dataSnapshot.exists()) {

                    if (dataSnapshot.hasChild("fullname")) {
                        String fullname = dataSnapshot.child("fullname").getValue().toString();

                        full_name_txt.setText(fullname);
                    }

                    // Picasso shows the profilenew drawable while the image URL loads.
                    if (dataSnapshot.hasChild("profileimage")) {
                        String profileImage = dataSnapshot.child("profileimage").getValue().toString();


                        Picasso.get().load(profileImage).placeholder(R.drawable.profilenew).into(profile_pic);

                    } else {

                        Toast.makeText(PersonProfileActivity.this, "Profile name do not exists...", Toast.LENGTH_SHORT).show();

                    }

                    // Reruns whenever the user node changes, so the request buttons are rechecked
                    // on each profile update as well as at start.
                    checkButtonStatus();

                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });



        // setHasFixedSize tells RecyclerView that item changes do not change the list's own size.
        postList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Reverse layout with stack-from-end puts the last item of the query first, at the top of
        // the list; for example posts A, B, C from the query are shown C, B, A.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        postList.setLayoutManager(linearLayoutManager);


        // Starts the live post list now; the adapter keeps listening until onDestroy stops it.
        DisplayUserPosts();

        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the chat screen for the visited user; the uid travels under the "VisitKey"
                // extra.
                Intent intent = new Intent(PersonProfileActivity.this, MessageActivity.class);
                intent.putExtra("VisitKey", visit_key);
                startActivity(intent);
            }
        });


    }

    /**
     * checkFriendship runs on every start, including returns from MessageActivity or
     * CommentsActivity, so the friend state is read again each time the screen becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();

        checkFriendship();


    }

    /**
     * Detaches the activity's live listeners so they do not keep updating views of a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // removeEventListener must be called on a reference to the same location, with the same
        // listener object returned by addValueEventListener.
        UsersRef.child(visit_key).removeEventListener(userListener);
        firebaseRecyclerAdapter.stopListening();
    }

    /**
     * Removes the pending request from both users' FriendRequests entries; the second removal only
     * starts once the first succeeds, and a failure at either step leaves the view unchanged.
     */
    private void declineFriendRequest() {

        // First removes the viewer's own entry, FriendRequests/{currentUserID}/{visit_key}.
        FriendRequestsRef.child(currentUserID).child(visit_key)
                .removeValue()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        if (task.isSuccessful()) {

                            // Then removes the mirrored entry that the other user holds,
                            // FriendRequests/{visit_key}/{currentUserID}.
                            FriendRequestsRef.child(visit_key).child(currentUserID)
                                    .removeValue()
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {


                                            if (task.isSuccessful()) {


                                                cancel_friend_request.setVisibility(View.GONE);
                                                booleanContainer.setVisibility(View.GONE);
                                                cancel.setVisibility(View.GONE);
                                                add_friend_txt.setVisibility(View.VISIBLE);
                                                friends_txt.setVisibility(View.GONE);
                                                // Back to "NOT FRIENDS", so the next add-friend
                                                // click sends a new request.
                                                relationship_state = "NOT FRIENDS";
                                                add_friend.setEnabled(true);
                                            }


                                        }
                                    });

                        }

                    }
                });


    }

    /**
     * Removes Friends/{currentUserID}/{visit_key} and then Friends/{visit_key}/{currentUserID};
     * the view and state only reset after both removals succeed.
     */
    private void unFriend() {


        FriendsRef.child(currentUserID).child(visit_key)
                .removeValue()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        if (task.isSuccessful()) {


                            FriendsRef.child(visit_key).child(currentUserID)
                                    .removeValue()
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {

                                            if (task.isSuccessful()) {


                                                cancel_friend_request.setVisibility(View.GONE);
                                                booleanContainer.setVisibility(View.GONE);
                                                cancel.setVisibility(View.GONE);
                                                add_friend_txt.setVisibility(View.VISIBLE);
                                                friends_txt.setVisibility(View.GONE);
                                                relationship_state = "NOT FRIENDS";
                                                add_friend.setEnabled(true);
                                                // Clears friends so the add-friend click stops
                                                // showing the unfriend button.
                                                isFriend(false);

                                            }


                                        }
                                    });

                        }
                    }
                });


    }

    /**
     * Four writes in a fixed chain: the friendship date under both uids, then removal of both
     * request entries. Each step starts only after the one before succeeds, so a failure midway
     * stops the chain with later entries untouched and the view unchanged.
     */
    private void acceptFriendRequest() {

        // Stores the screen's opening date as Friends/{currentUserID}/{visit_key}/date; the
        // mirrored node below gets the same value.
        FriendsRef.child(currentUserID).child(visit_key)
                .child("date").setValue(saveCurrentDate)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        if (task.isSuccessful()) {


                            FriendsRef.child(visit_key).child(currentUserID)
                                    .child("date").setValue(saveCurrentDate)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {


                                            if (task.isSuccessful()) {

                                                // The friendship is written before the requests are
                                                // removed, so a failure here leaves both a
                                                // friendship and a pending request in the database.
                                                FriendRequestsRef.child(currentUserID).child(visit_key)
                                                        .removeValue()
                                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {

                                                                if (task.isSuccessful()) {



                                                                    FriendRequestsRef.child(visit_key).child(currentUserID)
                                                                            .removeValue()
                                                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                                @Override
                                                                                public void onComplete(@NonNull Task<Void> task) {

                                                                                    if (task.isSuccessful()) {

                                                                                        cancel_friend_request.setVisibility(View.GONE);
                                                                                        booleanContainer.setVisibility(View.GONE);
                                                                                        cancel.setVisibility(View.GONE);
                                                                                        // Hides the "add friend" text and shows the friends
                                                                                        // label; with friends set true, the next add-friend
                                                                                        // click shows the unfriend button.
                                                                                        add_friend_txt.setVisibility(View.GONE);
                                                                                        friends_txt.setVisibility(View.VISIBLE);
                                                                                        friends_txt.setTextColor(getResources().getColor(R.color.prasablue));
                                                                                        relationship_state = "FRIENDS";
                                                                                        add_friend.setImageResource(R.drawable.friends);
                                                                                        add_friend.setEnabled(true);
                                                                                        isFriend(true);
                                                                                    }


                                                                                }
                                                                            });

                                                                }


                                                            }
                                                        });

                                            }

                                        }
                                    });

                        }


                    }
                });

    }

    /**
     * Same pair of removals as declineFriendRequest, used by the sender to withdraw the request;
     * on success the state goes back to "NOT FRIENDS".
     */
    private void cancelFriendRequest() {


        FriendRequestsRef.child(currentUserID).child(visit_key)
                .removeValue()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        if (task.isSuccessful()) {

                            FriendRequestsRef.child(visit_key).child(currentUserID)
                                    .removeValue()
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {


                                            if (task.isSuccessful()) {


                                                cancel_friend_request.setVisibility(View.GONE);
                                                booleanContainer.setVisibility(View.GONE);
                                                cancel.setVisibility(View.GONE);
                                                add_friend_txt.setVisibility(View.VISIBLE);
                                                friends_txt.setVisibility(View.GONE);
                                                relationship_state = "NOT FRIENDS";


                                            }


                                        }
                                    });

                        }


                    }
                });


    }

    /**
     * Writes the request under both uids: requesttype "sent" for the viewer and "receive" for the
     * visited user, which is how checkButtonStatus later tells the two sides apart.
     */
    private void sendFriendRequest() {

        // The viewer's own entry is written first; the other user's entry is only written if this
        // succeeds.
        FriendRequestsRef.child(currentUserID).child(visit_key)
                .child("requesttype").setValue("sent")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        if (task.isSuccessful()) {

                            FriendRequestsRef.child(visit_key).child(currentUserID)
                                    .child("requesttype").setValue("receive")
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {


                                            if (task.isSuccessful()) {


                                                // Shows the cancel button alone in the button row
                                                // and hides accept, decline and unfriend.
                                                cancel_friend_request.setVisibility(View.VISIBLE);
                                                booleanContainer.setVisibility(View.VISIBLE);
                                                cancel.setVisibility(View.VISIBLE);
                                                accept.setVisibility(View.GONE);
                                                decline.setVisibility(View.GONE);
                                                unfriend.setVisibility(View.GONE);
                                                unfriend.setEnabled(false);
                                                add_friend_txt.setVisibility(View.GONE);
                                                friends_txt.setVisibility(View.GONE);
                                                relationship_state = "REQUEST SENT";


                                            }


                                        }
                                    });

                        }


                    }
                });


    }

    /**
     * One-time read of FriendRequests/{currentUserID}, which sets the buttons for a pending
     * request from either side. With no entry for visit_key, or any other requesttype value,
     * nothing is changed.
     */
    private void checkButtonStatus() {


        FriendRequestsRef.child(currentUserID)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {


                        // Each request entry is keyed by the other user's uid, so this looks only
                        // at a request between the viewer and visit_key.
                        if (dataSnapshot.hasChild(visit_key)) {

                            String reqType = dataSnapshot.child(visit_key)
                                    .child("requesttype").getValue().toString();
                            // "sent" means the viewer sent it, so only the cancel button is
                            // offered.
                            if (reqType.equals("sent")) {

                                booleanContainer.setVisibility(View.VISIBLE);
                                cancel.setVisibility(View.VISIBLE);
                                cancel_friend_request.setVisibility(View.VISIBLE);
                                add_friend_txt.setVisibility(View.GONE);
                                friends_txt.setVisibility(View.GONE);
                                relationship_state = "REQUEST SENT";


                            } else if (reqType.equals("receive")) {

                                // "receive" means visit_key sent it, so accept and decline are
                                // offered while cancel stays hidden.
                                relationship_state = "REQUEST RECEIVED";
                                booleanContainer.setVisibility(View.VISIBLE);
                                decline.setVisibility(View.VISIBLE);
                                accept.setVisibility(View.VISIBLE);
                                cancel.setVisibility(View.GONE);
                                friends_txt.setVisibility(View.GONE);
                                add_friend_txt.setVisibility(View.VISIBLE);
                                cancel_friend_request.setVisibility(View.GONE);


                            }

                        }


                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });


    }

    private void updateFriendsButton() {


        add_friend_txt.setText(" friends");
        add_friend_txt.setTextColor(getResources().getColor(R.color.prasablue));
        add_friend.setBackgroundResource(R.drawable.bg_azure);
        add_friend.setImageResource(R.drawable.friends_blue);

    }

    /**
     * Sole setter of friends, called from checkFriendship, acceptFriendRequest and unFriend.
     */
    private void isFriend(boolean b) {
        friends = b;
    }

    /**
     * One-time read of Friends/{currentUserID}; if visit_key is a child, the screen switches to
     * the friends state, otherwise only friends is cleared and the rest of the view is left as
     * checkButtonStatus set it.
     */
    private void checkFriendship() {

        FriendsRef.child(currentUserID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // Friendship is stored as a child keyed by the other user's uid, so its presence
                // alone decides the result.
                if (dataSnapshot.hasChild(visit_key)) {

                    cancel_friend_request.setVisibility(View.GONE);
                    booleanContainer.setVisibility(View.GONE);
                    cancel.setVisibility(View.GONE);
                    add_friend_txt.setVisibility(View.GONE);
                    friends_txt.setVisibility(View.VISIBLE);
                    friends_txt.setTextColor(getResources().getColor(R.color.prasablue));
                    relationship_state = "FRIENDS";
                    add_friend.setImageResource(R.drawable.friends);
                    add_friend.setEnabled(true);

                    isFriend(true);
                    System.out.println("Sapshort value: " + friends);


                } else {

                    // Only the flag changes here; relationship_state keeps its last value.
                    isFriend(false);
                    System.out.println("Sapshort value: " + friends);

                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


    }


    /**
     * Builds a live query on Posts for the visited user and binds it to postList through a
     * FirebaseRecyclerAdapter that keeps rows in sync with the database while listening.
     */
    private void DisplayUserPosts() {

        // prefix match on the visited user's uid
        Query displayPostQuery = PostsRef.orderByChild("uid")
                .startAt(visit_key)
                .endAt(visit_key + "\uf8ff");
        // Each matching post node is mapped onto a Posts object for binding.
        FirebaseRecyclerOptions<Posts> options = new FirebaseRecyclerOptions.Builder<Posts>()
                .setQuery(displayPostQuery, Posts.class).build();

        firebaseRecyclerAdapter
                = new FirebaseRecyclerAdapter<Posts, PostsViewHolder>(options) {
            // Fills one row from a Posts object, then wires the like and comment buttons to that
            // post's database key. Rows are reused, so each bind replaces the click listeners and
            // the holder's live listeners.
            @Override

            protected void onBindViewHolder(@NonNull PostsViewHolder postsViewHolder, int i, @NonNull Posts posts) {


                System.out.println(posts.getFullname());
                postsViewHolder.username.setText(posts.getFullname());
                postsViewHolder.time.setText(" " + posts.getTime());
                postsViewHolder.date.setText(" " +  posts.getDate());
                postsViewHolder.description.setText(posts.getDescription());
                // The application context is passed so the image loads are not tied to this
                // activity's lifecycle.
                Glide.with(PersonProfileActivity.this.getApplicationContext()).load(posts.getProfileimage()).into(postsViewHolder.user_profile_image);
                Glide.with(PersonProfileActivity.this.getApplicationContext()).load(posts.getPostimage()).into(postsViewHolder.postimage);

                // Key of the post node in Posts, used both as the key under Likes and as the node
                // whose Comments are counted.
                final String post_key = getRef(i).getKey();
                System.out.println(post_key);


                postsViewHolder.like_post.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // toggle the like once per click
                        mLike = true;

                        // addListenerForSingleValueEvent delivers the current Likes data once, so
                        // each click toggles the like once and leaves no listener behind. mLike is
                        // a single field on the activity, shared by every row.
                        LikesRef.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                // mLike is set true just before the read and cleared after one
                                // toggle, so a callback only acts while the flag is still set.
                                if (mLike) {

                                    // Likes/{post_key}/{uid} exists only while that user likes the
                                    // post; removing it unlikes, writing true likes. For example,
                                    // if the viewer already liked the post, the click removes the
                                    // entry and the count drops by one.
                                    if (dataSnapshot.child(post_key).hasChild(currentUserID)) {

                                        LikesRef.child(post_key).child(currentUserID).removeValue();
                                        mLike = false;

                                    } else {

                                        LikesRef.child(post_key).child(currentUserID).setValue(true);
                                        mLike = false;

                                    }

                                }

                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });


                    }
                });

                // Attaches the live listener that keeps the heart icon and like count current for
                // this post.
                postsViewHolder.setLikeStatus(post_key);

                // Attaches the live listener that keeps the comment count current for this post.
                postsViewHolder.setNoOfComments(post_key);


                postsViewHolder.comment_post.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent commentintent = new Intent(PersonProfileActivity.this, CommentsActivity.class);
                        // The post key is passed under "VisitKey", the same extra name
                        // MessageActivity gets, but here it holds a post key, not a uid.
                        commentintent.putExtra("VisitKey", post_key);
                        startActivity(commentintent);

                    }
                });


            }

            @Override
            public PostsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {


                // Inflates all_posts_layout without attaching it, since RecyclerView adds the row
                // itself.
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.all_posts_layout, viewGroup, false);
                return new PostsViewHolder(view);
            }
        };


        // The adapter must be set before startListening so the first results have a list to fill.
        postList.setAdapter(firebaseRecyclerAdapter);

        firebaseRecyclerAdapter.startListening();


    }


    /**
     * Holds the views of one post row and its own live listeners, one on the whole Likes node and
     * one on the post node, swapped out each time the row is bound to a different post.
     */
    public static class PostsViewHolder extends RecyclerView.ViewHolder {


        TextView username, no_likes, date, time, description;
        ImageView postimage;
        CircleImageView user_profile_image;
        int likes_count;
        int comments_count;
        ImageView like_post, comment_post, edit_post;
        TextView no_comments;
        /**
         * Read when each holder is created, so a signed-in user is required here too.
         */
        String currentUserID = FirebaseAuth.getInstance().getCurrentUser().getUid();
        DatabaseReference LikesRef = FirebaseDatabase.getInstance().getReference().child("Likes");
        /**
         * Points at the post node of the current comment listener; null until setNoOfComments
         * first runs.
         */
        DatabaseReference PostsRef;
        // The listeners of the post this holder shows now, removed when it is bound to another.
        ValueEventListener likesListener, commentsListener;


        public PostsViewHolder(@NonNull View itemView) {
            super(itemView);


            no_likes = itemView.findViewById(R.id.no_likes);
            username = itemView.findViewById(R.id.post_user_name);
            date = itemView.findViewById(R.id.post_date);
            time = itemView.findViewById(R.id.post_time);
            description = itemView.findViewById(R.id.post_description);
            postimage = itemView.findViewById(R.id.post_image);
            user_profile_image = itemView.findViewById(R.id.post_User_image);
            like_post = itemView.findViewById(R.id.like_img);
            comment_post = itemView.findViewById(R.id.comment_img);
            edit_post = itemView.findViewById(R.id.edit_img);
            no_comments = itemView.findViewById(R.id.no_comments);

        }

        /**
         * Listens to the whole Likes node, so any like on any post reruns this for every bound
         * row, which then reads only its own post_key. The previous listener is detached first, so
         * a reused row does not keep updating for its old post.
         */
        public void setLikeStatus(final String post_key) {


            if (likesListener != null) {
                LikesRef.removeEventListener(likesListener);
            }
            likesListener = LikesRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    // The number of children under Likes/{post_key} is the like count, one per
                    // user who likes it.
                    likes_count = (int) dataSnapshot.child(post_key).getChildrenCount();
                    if (dataSnapshot.child(post_key).hasChild(currentUserID)) {

                        like_post.setImageResource(R.drawable.heart_like);

                    } else {

                        like_post.setImageResource(R.drawable.heart);
                    }
                    String no_of_likes_string;
                    // Plural unless the count is exactly one: 0 gives "0 likes", 1 gives "1 like",
                    // 3 gives "3 likes".
                    if (likes_count > 1 || likes_count == 0) {
                        no_of_likes_string = " likes";
                    } else {
                        no_of_likes_string = " like";
                    }
                    no_likes.setText(likes_count + no_of_likes_string);


                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });


        }

        /**
         * Listens live to one post node and shows the number of children under its Comments, with
         * the same plural rule as the like count.
         */
        public void setNoOfComments(final String postKey) {


            // The old listener is detached while PostsRef still points at the old post, which is
            // why this runs before PostsRef is reassigned.
            if (commentsListener != null) {
                PostsRef.removeEventListener(commentsListener);
            }
            PostsRef = FirebaseDatabase.getInstance().getReference().child("Posts").child(postKey);
            commentsListener = PostsRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    // A post with no Comments child shows "0 comments" rather than keeping the
                    // text from an earlier bind.
                    if (dataSnapshot.hasChild("Comments")) {

                        comments_count = (int) dataSnapshot.child("Comments").getChildrenCount();
                        String no_of_comments_string;
                        if (comments_count > 1 || comments_count == 0) {
                            no_of_comments_string = " comments";
                        } else {
                            no_of_comments_string = " comment";
                        }
                        no_comments.setText(comments_count + no_of_comments_string);

                    } else {

                        no_comments.setText(0 + " comments");


                    }


                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });


        }


    }

    /**
     * Shared by the cancel button handler for short status messages.
     */
    public void showShortToast(String message){
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
