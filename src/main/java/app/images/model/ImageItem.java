package app.images.model;

/**
 * One row of the IMG table.
 */
public class ImageItem {
    public int id;
    public String path;

    public ImageItem(int id, String path) {
        this.id = id;
        this.path = path;
    }
}
