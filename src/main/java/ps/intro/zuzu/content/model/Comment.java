package ps.intro.zuzu.content.model;

// A review of a movie or series.

public class Comment {

    public String name;
    public String comment;
    public String date;
    public float rating;
}
