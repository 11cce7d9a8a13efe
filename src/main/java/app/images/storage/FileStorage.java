package app.images.storage;

import android.graphics.Bitmap;

/**
 * Values handed between screens. MainActivity sets the two folders when the app starts.
 */
public class FileStorage {
    /** Folder of the PDFs made. */
    public static String directory;
    /** Folder of the saved images. */
    public static String storageDirectory;
    /** The grid's tapped image, for FullScreenImageActivity. */
    public static String imagePath;
    /** The image handed to the crop screen, then the crop's result handed to the enhance screen. */
    public static Bitmap bitmap;
    /** 5 when the crop screen was opened from ImagePreviewActivity, so back returns there. */
    public static int cropSource;
}
