/*
 * Bean for one chat message, filled by Firebase through the empty constructor and setters.
 */
package soltenia.com.pdp.models;

/**
 * One message of a conversation, under Messages/<user>/<partner>/<messageKey>.
 */
public class Messages {

    /**
     * These match the keys MessageActivity writes; it always sets type to text, and time holds
     * only HH:mm with no date.
     */
    private String message, type, senderID, time;

    public Messages()
    {
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getSenderID()
    {
        return senderID;
    }

    public void setSenderID(String senderID)
    {
        this.senderID = senderID;
    }

    public String getTime()
    {
        return time;
    }

    public void setTime(String time)
    {
        this.time = time;
    }
}
