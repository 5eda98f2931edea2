/*
 * Holds the id, name, image, parent id and movie list, which starts out empty.
 */
package ps.intro.zuzu.content.model;

import java.util.ArrayList;
import java.util.List;

// A movie category.

public class LiveCategory {

    public int id;
    public String name;
    public String image;
    public int parentId;
    public List<Movie> movies = new ArrayList<>();
}
