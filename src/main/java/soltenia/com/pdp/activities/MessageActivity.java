/*
 * Runs one conversation. FetchMessages mirrors the sender's copy of the thread into messagesList,
 * and SendMessage writes each new message into both users' copies plus a last-message summary for
 * each side. The screen only reads the sender's copy, and the receiver sees the message because
 * the same record is also written under the receiver's path. The child listener is attached in
 * onCreate and detached in onDestroy.
 */
package soltenia.com.pdp.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import soltenia.com.pdp.R;
import soltenia.com.pdp.adapters.MessagesAdapter;
import soltenia.com.pdp.models.Messages;

/**
 * The conversation between the signed-in user and the user whose id arrives as "VisitKey".
 * Each message is kept under Messages/<a>/<b> for both users, and the latest one under
 * Chats/<a>/<b>, which ChatsAdapter reads.
 */
public class MessageActivity extends AppCompatActivity {

    /**
     * Shared with MessagesAdapter: onChildAdded appends here and then notifies the adapter, which
     * is how the list grows.
     */
    private final List<Messages> messagesList = new ArrayList<>();
    private MessagesAdapter messagesAdapter;
    private RecyclerView userMessagesList;
    private EditText userMessageInput;
    /**
     * RootRef reaches the receiver's paths and Chats, while userMessagesRef is the sender's own
     * thread and is both read and written.
     */
    private DatabaseReference RootRef, userMessagesRef;
    private String messageSenderID, messageReceiverID;
    private ChildEventListener messagesListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        messageReceiverID = getIntent().getExtras().get("VisitKey").toString();
        messageSenderID = FirebaseAuth.getInstance().getCurrentUser().getUid();
        RootRef = FirebaseDatabase.getInstance().getReference();
        userMessagesRef = RootRef.child("Messages").child(messageSenderID).child(messageReceiverID);

        userMessagesList = findViewById(R.id.messages_list);
        userMessagesList.setLayoutManager(new LinearLayoutManager(this));
        messagesAdapter = new MessagesAdapter(messagesList);
        userMessagesList.setAdapter(messagesAdapter);

        userMessageInput = findViewById(R.id.input_message);
        Button sendMessageButton = findViewById(R.id.send_message_button);

        sendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SendMessage();

            }
        });

        FetchMessages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the listener would keep appending to the list after the screen is gone.
        userMessagesRef.removeEventListener(messagesListener);
    }

    private void FetchMessages() {

        // A child listener first reports every existing message in key order and then each new
        // one, so one callback fills both the history and live messages. Changes, removals and
        // cancellations are ignored.
        messagesListener = userMessagesRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                messagesList.add(dataSnapshot.getValue(Messages.class));
                messagesAdapter.notifyDataSetChanged();
                // After the add the list holds at least one item, so this index is never negative.
                userMessagesList.scrollToPosition(messagesList.size() - 1);

            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    private void SendMessage() {

        String messageText = userMessageInput.getText().toString();

        if (TextUtils.isEmpty(messageText)) {

            Toast.makeText(this, "Please type a message first...", Toast.LENGTH_SHORT).show();

        } else {

            Calendar calendar = Calendar.getInstance();
            // The date goes only into the Chats summary, while the message record carries the time
            // alone, for example 14:05.
            String saveCurrentDate = new SimpleDateFormat("dd-MMMM-yyyy").format(calendar.getTime());
            String saveCurrentTime = new SimpleDateFormat("HH:mm").format(calendar.getTime());

            // The key is made locally and then reused for the receiver's copy, so both copies
            // share it and sort alike.
            DatabaseReference userMessageRef = userMessagesRef.push();

            HashMap<String, Object> messageTextBody = new HashMap<>();
            messageTextBody.put("message", messageText);
            messageTextBody.put("type", "text");
            messageTextBody.put("senderID", messageSenderID);
            messageTextBody.put("time", saveCurrentTime);

            // Each send overwrites this summary, so Chats keeps only the latest message and its
            // date.
            HashMap<String, Object> chatBody = new HashMap<>();
            chatBody.put("message", messageText);
            chatBody.put("date", saveCurrentDate);

            // Four separate writes with no completion listener: the sender copy, the receiver
            // copy, then the summary on both sides.
            userMessageRef.setValue(messageTextBody);
            RootRef.child("Messages").child(messageReceiverID).child(messageSenderID).child(userMessageRef.getKey()).setValue(messageTextBody);
            RootRef.child("Chats").child(messageSenderID).child(messageReceiverID).setValue(chatBody);
            RootRef.child("Chats").child(messageReceiverID).child(messageSenderID).setValue(chatBody);

            userMessageInput.setText("");
        }
    }
}
