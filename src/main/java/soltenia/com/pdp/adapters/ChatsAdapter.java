/*
 * Shows one row per conversation partner: for each user id in the list it listens to the chat
 * entry stored under the signed-in user's id and that partner's id, and to the partner's profile.
 * As either changes, it fills in the message preview, a shortened date, the name and the avatar.
 * The auth instance and root references are set when a holder is created and read when rows are
 * bound. Each holder detaches its old listeners before being bound to another user, and tapping a
 * row opens MessageActivity for that user.
 */
package soltenia.com.pdp.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import soltenia.com.pdp.R;
import soltenia.com.pdp.activities.MessageActivity;

public class ChatsAdapter extends RecyclerView.Adapter<ChatsAdapter.MessageViewHolder> {


    /**
     * User ids, one per row; each is used as a child key under the signed-in user's Chats node and
     * under Users.
     */
    private List<String> usersList;

    private String currentUserID;

    private FirebaseAuth mAuth;
    /**
     * Root references to the Users and Chats nodes, assigned in onCreateViewHolder and read in
     * onBindViewHolder.
     */
    private DatabaseReference UsersRef;
    private DatabaseReference ChatsRef;

    private String user;
    private Context mContext;

    /**
     * Row views, plus the references and listeners currently attached for the user this row shows.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder
    {
        public TextView date, message, fullname;
        public LinearLayout linearLayout;
        public CircleImageView profile_image;
        // The places this row listens on and their listeners, removed when it is bound again.
        private DatabaseReference chatRef, userRef;
        private ValueEventListener chatListener, userListener;

        public MessageViewHolder(View view)
        {
            super(view);

            message = view.findViewById(R.id.message);
            date = view.findViewById(R.id.date);
            fullname = view.findViewById(R.id.fullname);
            profile_image = view.findViewById(R.id.profile_image);
            linearLayout = view.findViewById(R.id.container);
        }
    }

    public ChatsAdapter(Context context, List<String> usersList)
    {
        this.usersList = usersList;
        this.mContext=context;
    }


    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_chats, parent, false);
        // RecyclerView creates a holder before binding it, so these are set before
        // onBindViewHolder first reads them.
        mAuth = FirebaseAuth.getInstance();
        ChatsRef = FirebaseDatabase.getInstance().getReference().child("Chats");
        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");

        return new MessageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MessageViewHolder holder, int position) {

        // Needs a signed-in user; getCurrentUser returns null otherwise and this call throws.
        currentUserID = mAuth.getCurrentUser().getUid();

        final String user = usersList.get(position);

        System.out.println("User " + user);


        // Both listeners are set together below, so a non-null chatListener means userListener
        // exists too. Without this removal a recycled row would keep receiving updates for its
        // previous user and overwrite the new text.
        if (holder.chatListener != null)
        {
            holder.chatRef.removeEventListener(holder.chatListener);
            holder.userRef.removeEventListener(holder.userListener);
        }
        holder.chatRef = ChatsRef.child(currentUserID).child(user);
        holder.userRef = UsersRef.child(user);

        // addValueEventListener fires again on every change under this node, so the row text
        // updates live until the row is bound again.
        holder.chatListener = holder.chatRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists())
                {
                    // Assumes the chat node has message and date children; if one is missing,
                    // getValue returns null and toString throws.
                    String message = dataSnapshot.child("message").getValue().toString();
                    String newMessage;

                    // A 60-character message shows as its first 50 characters plus "...", 53 in
                    // all; one of exactly 50 is shown unchanged.
                    if(message.length() > 50)
                    {
                        newMessage = message.substring(0, 50) + "...";
                    }
                    else
                    {
                        newMessage = message;
                    }

                    String date = dataSnapshot.child("date").getValue().toString();

                    // Expects at least three dash-separated parts with a middle part of three or
                    // more characters; only the middle part changes, cut to its first three
                    // characters, and any part after the third is dropped.
                    String[] separate = date.split("-");

                    String day = separate[0];
                    String month = separate[1].substring(0, 3);
                    String year = separate[2];

                    String newDate = day + "-" + month + "-" + year;

                    holder.message.setText(newMessage);
                    holder.date.setText(newDate);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        holder.userListener = holder.userRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists())
                {
                    // Both the fullname and the profileimage children must be present, or toString
                    // throws on a null value.
                    String fullname = dataSnapshot.child("fullname").getValue().toString();
                    String image = dataSnapshot.child("profileimage").getValue().toString();

                    holder.fullname.setText(fullname);
                    // The placeholder drawable is shown while the image loads.
                    Picasso.get().load(image).placeholder(R.drawable.profilenew).into(holder.profile_image);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(mContext, MessageActivity.class);
                // The partner's user id is passed under the key VisitKey.
                intent.putExtra("VisitKey",user);
                mContext.startActivity(intent);

            }
        });

    }

    @Override
    public int getItemCount() {
        return usersList.size();
    }

    /**
     * Maps 1 to "Jan" through 11 to "Nov"; every other value, including 12, 0 or 13, returns
     * "Dec".
     */
    private String toCharacterMonth(int MonthNumeric)
    {
        String Month=null;

        if(MonthNumeric == 1)
        {
            Month = "Jan";
        }
        else if (MonthNumeric == 2)
        {
            Month = "Feb";
        }
        else if (MonthNumeric == 3)
        {
            Month = "Mar";
        }
        else if (MonthNumeric == 4)
        {
            Month = "Apr";
        }
        else if (MonthNumeric == 5)
        {
            Month = "May";
        }
        else if (MonthNumeric == 6)
        {
            Month = "Jun";
        }
        else if (MonthNumeric == 7)
        {
            Month = "Jul";
        }
        else if (MonthNumeric == 8)
        {
            Month = "Aug";
        }
        else if (MonthNumeric == 9)
        {
            Month = "Sep";
        }
        else if (MonthNumeric == 10)
        {
            Month = "Oct";
        }
        else if (MonthNumeric == 11)
        {
            Month = "Nov";
        }
        else
        {
            Month = "Dec";
        }

        return Month;
    }
}
