/*
 * Plain data holder for one episode: its id, number, title and stream URL.
 */
package ps.intro.zuzu.content.model;

public class Episode {

    public int id;
    public int number;
    public String title;
    public String url;
}
