package ps.intro.zuzu.content.model;

// A package of live channels.

public class Category {

    public int id;
    public String name;
    public String image;
    public int parent;
    public int order;

    public Category() {
    }

    // The callers' last two values (0, null) have no field of their own.
    public Category(int id, String name, String image, int parent, int order, int unusedInt, Object unusedObject) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.parent = parent;
        this.order = order;
    }
}
