package ps.intro.zuzu.content.model;

// A stored favourite: type 1 channel, 2 movie, 3 series; extension holds the stream URL.

public class Bookmark {

    public int id;
    public int itemId;
    public String name;
    public String image;
    public String extension;
    public int type;

    public Bookmark() {
    }

    public Bookmark(int id, int itemId, String name, String image, String extension, int type) {
        this.id = id;
        this.itemId = itemId;
        this.name = name;
        this.image = image;
        this.extension = extension;
        this.type = type;
    }
}
