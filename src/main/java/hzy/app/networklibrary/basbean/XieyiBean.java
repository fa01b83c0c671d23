package hzy.app.networklibrary.basbean;

/** A text from the server (agreement, or the upgrade info as JSON). */
public class XieyiBean {
    private String content;
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}
