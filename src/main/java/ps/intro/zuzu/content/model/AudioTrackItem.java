/*
 * Holds one audio track: its id, display name and whether it is currently selected.
 */
package ps.intro.zuzu.content.model;

public class AudioTrackItem {

    public int id;
    public String name;
    public boolean selected;

    public AudioTrackItem(int id, String name, boolean selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }
}
