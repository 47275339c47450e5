/*
 * Bean for one comment record, filled by Firebase through the empty constructor and setters and
 * read by the comments list.
 */
package soltenia.com.pdp.models;

/**
 * One comment under Posts/<postKey>/Comments/<commentKey>.
 */
public class Comments {

    /**
     * Names match the keys CommentsActivity writes; its uid key has no field here.
     */
    private String comment, date, time;

    public Comments()
    {
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public String getDate()
    {
        return date;
    }

    public void setDate(String date)
    {
        this.date = date;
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
