/*
 * Bean that Firebase fills from a post record through the empty constructor and setters; each
 * getter returns the stored string unchanged.
 */
package soltenia.com.pdp.models;

/**
 * One post under Posts/<postKey>, filled from the database through the setters.
 */
public class Posts {

    /**
     * The lowercase names match the stored keys exactly, such as profileimage and postimage, which
     * the mapping relies on; a stored uid has no field and is not kept.
     */
    private String fullname, date, time, description, profileimage, postimage;

    public Posts()
    {
    }

    public String getFullname()
    {
        return fullname;
    }

    public void setFullname(String fullname)
    {
        this.fullname = fullname;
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

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getProfileimage()
    {
        return profileimage;
    }

    public void setProfileimage(String profileimage)
    {
        this.profileimage = profileimage;
    }

    public String getPostimage()
    {
        return postimage;
    }

    public void setPostimage(String postimage)
    {
        this.postimage = postimage;
    }
}
