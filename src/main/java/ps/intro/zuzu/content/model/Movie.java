/*
 * Holds one movie: its ids, texts, URLs, rating, trailer id, and like and dislike counts. The
 * no-argument constructor leaves every field at its default. The full constructor sets all twelve
 * fields, but its parameter order differs from the field order, since title comes before
 * categoryId. Positional calls must therefore follow the parameter list, not the field list.
 */
package ps.intro.zuzu.content.model;

public class Movie {

    public int id;
    public int categoryId;
    public String title;
    public String posterUrl;
    public String movieUrl;
    public String plot;
    public String cast;
    public String releaseDate;
    public double rating;
    public String trailerId;
    public int likes;
    public int dislikes;

    public Movie() {
    }

    // The callers' ninth value ("") has no field of its own.
    public Movie(int id, String title, int categoryId, String posterUrl, String movieUrl, String plot, String cast,
                 String releaseDate, String unusedText, double rating, String trailerId, int likes, int dislikes) {
        this.id = id;
        this.title = title;
        this.categoryId = categoryId;
        this.posterUrl = posterUrl;
        this.movieUrl = movieUrl;
        this.plot = plot;
        this.cast = cast;
        this.releaseDate = releaseDate;
        this.rating = rating;
        this.trailerId = trailerId;
        this.likes = likes;
        this.dislikes = dislikes;
    }
}
