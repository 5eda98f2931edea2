/*
 * Holds one series with its seasons and its like and dislike counts. The seasons list starts out
 * empty, but the full constructor replaces it with the argument as given, even if that is null.
 * Its parameters put name before categoryId and rating before releaseDate, unlike the field order.
 */
package ps.intro.zuzu.content.model;

import java.util.ArrayList;
import java.util.List;

public class Series {

    public int id;
    public int categoryId;
    public String name;
    public String poster;
    public String plot;
    public String cast;
    public String releaseDate;
    public double rating;
    public List<Season> seasons = new ArrayList<>();
    public int likes;
    public int dislikes;

    public Series() {
    }

    public Series(int id, String name, int categoryId, String poster, String plot, String cast, double rating,
                  String releaseDate, List<Season> seasons, int likes, int dislikes) {
        this.id = id;
        this.name = name;
        this.categoryId = categoryId;
        this.poster = poster;
        this.plot = plot;
        this.cast = cast;
        this.rating = rating;
        this.releaseDate = releaseDate;
        this.seasons = seasons;
        this.likes = likes;
        this.dislikes = dislikes;
    }
}
