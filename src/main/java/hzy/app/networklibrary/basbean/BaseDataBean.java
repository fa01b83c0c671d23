package hzy.app.networklibrary.basbean;

/** Row flags of the edit mode: shown in edit mode, selected. */
public class BaseDataBean {
    private boolean isShowBianjiBase;
    private boolean isSelectBase;
    public boolean isShowBianjiBase() { return isShowBianjiBase; }
    public void setShowBianjiBase(boolean isShowBianjiBase) { this.isShowBianjiBase = isShowBianjiBase; }
    public boolean isSelectBase() { return isSelectBase; }
    public void setSelectBase(boolean isSelectBase) { this.isSelectBase = isSelectBase; }
}
