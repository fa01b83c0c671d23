/*
 * Holds one customer review as received: who wrote it, when, the score, the text, any photos and
 * the shop's reply. The class only stores these values; every field is mutable and nothing is
 * checked or converted.
 */
package hzy.app.networklibrary.bean;

import hzy.app.networklibrary.basbean.BaseDataBean;

/** A customer review; url is a comma-separated photo list, score 1..5, replyContent the shop's reply. */
public class OrderCommentListInfoBean extends BaseDataBean {
    private int id;
    private String userHeadIcon;
    private String userNickname;
    /**
     * Kept as a raw long; this class applies no unit or time-zone conversion.
     */
    private long createTime;
    /**
     * The 1..5 range is not enforced here; setScore stores any int as given.
     */
    private int score;
    private String content;
    /**
     * Several photo urls share this one string, so splitting "a.jpg,b.jpg" on commas gives two
     * entries.
     */
    private String url;
    /**
     * Stored independently of content, so a review and the shop's reply are read and set
     * separately.
     */
    private String replyContent;
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getUserHeadIcon() { return userHeadIcon; }
    public void setUserHeadIcon(String userHeadIcon) { this.userHeadIcon = userHeadIcon; }
    public String getUserNickname() { return userNickname; }
    public void setUserNickname(String userNickname) { this.userNickname = userNickname; }
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public int getScore() { return score; }
    public void setScore(int score) { this.score = score; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getReplyContent() { return replyContent; }
    public void setReplyContent(String replyContent) { this.replyContent = replyContent; }
}
