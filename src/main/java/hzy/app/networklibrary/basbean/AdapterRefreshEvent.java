package hzy.app.networklibrary.basbean;

/** Asks the list whose adapter hash is eventType to change a row (operateType 4 = remove operateId). */
public class AdapterRefreshEvent {
    private String eventType;
    private int operateType;
    private int operateId;
    public String getEventType() { return eventType; }
    public void setEventType(String eventType) { this.eventType = eventType; }
    public int getOperateType() { return operateType; }
    public void setOperateType(int operateType) { this.operateType = operateType; }
    public int getOperateId() { return operateId; }
    public void setOperateId(int operateId) { this.operateId = operateId; }
}
