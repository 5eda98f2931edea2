package ps.intro.zuzu.content.model;

public class Channel {

    public int id;
    public String name;
    public String image;
    public int categoryId;
    public String url;

    public Channel() {
    }

    // The callers' last two values (0, true) have no field of their own.
    public Channel(int id, String name, String image, int categoryId, String url, int unusedInt, boolean unusedFlag) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.categoryId = categoryId;
        this.url = url;
    }

    public String getStreamUrl() {
        return url;
    }
}
