package hzy.app.networklibrary.basbean;

/** A photo of a photo picker: local path or url. */
public class PhotoListBean {
    private String photoPath;
    public String getPhotoPath() { return photoPath; }
    public void setPhotoPath(String photoPath) { this.photoPath = photoPath; }
}
