package hzy.app.networklibrary.base;

/** The answer to StringUtil.requestPermissions: all granted, or the first one refused. */
public interface BasePermission {
    void grantPermission(String name);

    /** Refused; the system will ask again next time. */
    void deniedAskPermission(String name);

    /** Refused with "don't ask again": only the app settings can grant it now. */
    void deniedNoAskPermission(String name);
}
