package hzy.app.osslibrary;

/** Hears an upload of OSSUploadUtil; called off the main thread. */
public interface OSSUploadProgressCallback {
    /** current: percent sent; sizes in bytes. */
    void onUploading(int current, String currentSize, String totalSize);

    /** fileName: the URL the stored file is served at; filePath: the local file sent. */
    void onSuccess(String fileName, String filePath);

    void onFail();
}
