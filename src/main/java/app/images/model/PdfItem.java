package app.images.model;

/**
 * One row of the PDF table.
 */
public class PdfItem {
    public int id;
    public String path;
    public String name;

    public PdfItem(int id, String path, String name) {
        this.id = id;
        this.path = path;
        this.name = name;
    }
}
