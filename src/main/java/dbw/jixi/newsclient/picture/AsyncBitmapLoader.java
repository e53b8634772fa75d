package dbw.jixi.newsclient.picture;

// Only a field type in PicImageGalleryAdapter; nothing creates or calls it.
public class AsyncBitmapLoader {
}
