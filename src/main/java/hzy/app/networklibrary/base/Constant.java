package hzy.app.networklibrary.base;

public class Constant {
    /** The backend's address: this machine (the stand-in in stubs/server); tests point it at theirs. */
    public static String BASE_URL = "http://127.0.0.1:8421/";
    /** Folder of uploaded images. */
    public static final String DIR_IMG = "img";
    public static String KEFU_PHONE = "";
}
