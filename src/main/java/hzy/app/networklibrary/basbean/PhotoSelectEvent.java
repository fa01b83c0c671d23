package hzy.app.networklibrary.basbean;

/** Posted when the photos of a picker are uploaded. */
public class PhotoSelectEvent {
    private String eventType = "";
    private int requestCode;
    public String getEventType() { return eventType; }
    public void setEventType(String eventType) { this.eventType = eventType; }
    public int getRequestCode() { return requestCode; }
    public void setRequestCode(int requestCode) { this.requestCode = requestCode; }
}
