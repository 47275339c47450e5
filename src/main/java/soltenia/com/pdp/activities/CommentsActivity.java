/*
 * Shows the comments stored under one post and appends new ones to the same database node.
 * onCreate resolves that node from the launching intent and the signed-in user, hands it to a
 * FirebaseRecyclerAdapter as its query, and starts listening. The button runs ValidateComment,
 * which pushes a record to the same node, so a new comment reaches the list through the adapter's
 * own listener rather than being added to the view directly. The adapter listens from onCreate
 * until onDestroy.
 */
package soltenia.com.pdp.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import soltenia.com.pdp.R;
import soltenia.com.pdp.models.Comments;

/**
 * Lists the comments of the post whose key arrives as "VisitKey", oldest first, and adds new
 * ones under Posts/<key>/Comments.
 */
public class CommentsActivity extends AppCompatActivity {

    private EditText CommentInputText;
    /**
     * Points at the comments node itself, not at the post, and serves both as the adapter query
     * and as the write target.
     */
    private DatabaseReference PostsRef;
    private String current_user_id;
    private FirebaseRecyclerAdapter<Comments, CommentsViewHolder> firebaseRecyclerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        // toString is applied to whatever object the extra holds, so the value always becomes a
        // path segment.
        String postKey = getIntent().getExtras().get("VisitKey").toString();

        current_user_id = FirebaseAuth.getInstance().getCurrentUser().getUid();
        PostsRef = FirebaseDatabase.getInstance().getReference().child("Posts").child(postKey).child("Comments");

        RecyclerView commentsList = findViewById(R.id.comments_list);
        commentsList.setLayoutManager(new LinearLayoutManager(this));

        CommentInputText = findViewById(R.id.comment_input);
        Button postCommentButton = findViewById(R.id.post_comment_button);

        postCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ValidateComment();

            }
        });

        // With no orderBy call the children arrive in key order, and push keys follow creation
        // time, so the oldest comment comes first.
        FirebaseRecyclerOptions<Comments> options = new FirebaseRecyclerOptions.Builder<Comments>()
                .setQuery(PostsRef, Comments.class).build();

        firebaseRecyclerAdapter
                = new FirebaseRecyclerAdapter<Comments, CommentsViewHolder>(options) {
            @Override
            protected void onBindViewHolder(@NonNull CommentsViewHolder commentsViewHolder, int i, @NonNull Comments comments) {

                commentsViewHolder.comment.setText(comments.getComment());
                // Date and time are joined with a space: 05-January-2021 and 10:30 give
                // 05-January-2021 10:30.
                commentsViewHolder.date.setText(comments.getDate() + " " + comments.getTime());

            }

            @NonNull
            @Override
            public CommentsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

                // The platform's two-line list item provides the text1 and text2 views that
                // CommentsViewHolder looks up.
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(android.R.layout.simple_list_item_2, viewGroup, false);
                return new CommentsViewHolder(view);
            }
        };

        commentsList.setAdapter(firebaseRecyclerAdapter);
        // Listening starts here rather than in onStart and stops only in onDestroy, so the list
        // keeps updating while the screen is in the background.
        firebaseRecyclerAdapter.startListening();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        firebaseRecyclerAdapter.stopListening();
    }

    private void ValidateComment() {

        String commentText = CommentInputText.getText().toString();

        // TextUtils.isEmpty only checks for null or zero length, so a comment made only of spaces
        // passes.
        if (TextUtils.isEmpty(commentText)) {

            Toast.makeText(this, "Please write text to comment...", Toast.LENGTH_SHORT).show();

        } else {

            // One Calendar reading feeds both formats, so the date and the time describe the same
            // instant.
            Calendar calendar = Calendar.getInstance();
            HashMap<String, Object> commentsMap = new HashMap<>();
            // The uid is stored, but Comments has no uid field, so the list never shows it.
            commentsMap.put("uid", current_user_id);
            commentsMap.put("comment", commentText);
            commentsMap.put("date", new SimpleDateFormat("dd-MMMM-yyyy").format(calendar.getTime()));
            commentsMap.put("time", new SimpleDateFormat("HH:mm").format(calendar.getTime()));

            // push gives a new time-ordered key, so the comment lands at the end of the list; the
            // write is not awaited.
            PostsRef.push().setValue(commentsMap);
            CommentInputText.setText("");
        }
    }

    public static class CommentsViewHolder extends RecyclerView.ViewHolder {

        TextView comment, date;

        public CommentsViewHolder(@NonNull View itemView) {
            super(itemView);

            comment = itemView.findViewById(android.R.id.text1);
            date = itemView.findViewById(android.R.id.text2);
        }
    }
}
