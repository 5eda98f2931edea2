/*
 * Holds the id, name, image, parent id and series list, which starts out empty.
 */
package ps.intro.zuzu.content.model;

import java.util.ArrayList;
import java.util.List;

public class SeriesCategory {

    public int id;
    public String name;
    public String image;
    public int parentId;
    public List<Series> series = new ArrayList<>();
}
