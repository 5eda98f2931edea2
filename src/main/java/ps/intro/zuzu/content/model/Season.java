/*
 * Holds a season's number, name and episode list, which starts out null.
 */
package ps.intro.zuzu.content.model;

import java.util.List;

public class Season {

    public int number;
    public String name;
    public List<Episode> episodes;
}
