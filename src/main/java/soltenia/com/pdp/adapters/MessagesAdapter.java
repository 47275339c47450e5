/*
 * Binds chat messages to rows that each contain both a sent and a received bubble, showing one and
 * hiding the other. A message counts as sent when its sender id equals the signed-in user's uid,
 * read on every bind. The auth instance is obtained when a holder is created, before its first
 * bind.
 */
package soltenia.com.pdp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import soltenia.com.pdp.R;
import soltenia.com.pdp.models.Messages;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.MessageViewHolder> {


    /**
     * Messages in display order; position maps directly to an index here.
     */
    private List<Messages> messagesList;

    private String currentUserID;

    private FirebaseAuth mAuth;

    public class MessageViewHolder extends RecyclerView.ViewHolder
    {
        public TextView receive_message, send_message, receive_time, send_time;
        public CircleImageView profile_image;
        public LinearLayout receive_container, send_container;

        public MessageViewHolder(View view)
        {
            super(view);
            receive_message = view.findViewById(R.id.message_area_receive);
            send_message = view.findViewById(R.id.message_area_sender);
            receive_time = view.findViewById(R.id.time_receive);
            send_time = view.findViewById(R.id.time_sender);
            receive_container= view.findViewById(R.id.receiveContainer);
            send_container = view.findViewById(R.id.sendContainer);
        }
    }

    public MessagesAdapter(List<Messages> messagesList)
    {
        this.messagesList = messagesList;
    }


    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_all_messages, parent, false);
        mAuth = FirebaseAuth.getInstance();

        return new MessageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MessageViewHolder holder, int position) {

        // Needs a signed-in user, since getCurrentUser returns null otherwise.
        currentUserID = mAuth.getCurrentUser().getUid();

        Messages messages = messagesList.get(position);

        String from = messages.getSenderID();

        // Only messages whose type is "text" are handled in this method.
        if(messages.getType().equals("text"))
        {
            System.out.println("PASSED");

            //Sender Section
            if(from.equals(currentUserID))
            {
                // Both containers are set on every bind because a holder may have last shown a
                // message from the other side.
                holder.send_container.setVisibility(View.VISIBLE);
                holder.receive_container.setVisibility(View.GONE);
                holder.send_message.setText(messages.getMessage());
                holder.send_time.setText(messages.getTime());


                System.out.println("PASSED 2");
            }

            //Receiver Section
            else
            {
                // Any sender other than the signed-in user, including another device's id, is
                // shown as received.
                holder.send_container.setVisibility(View.GONE);
                holder.receive_container.setVisibility(View.VISIBLE);
                holder.receive_message.setText(messages.getMessage());
                holder.receive_time.setText(messages.getTime());
            }
        }
    }

    @Override
    public int getItemCount() {
        return messagesList.size();
    }
}
