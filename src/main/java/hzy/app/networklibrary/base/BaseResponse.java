/*
 * Generic envelope for every HttpApi answer. T is the type of data: String for plain actions, a
 * bean, a List or a BasePageInfoBean page.
 */
package hzy.app.networklibrary.base;

/** The backend's answer: {"code":200,"msg":"...","data":...}. */
public class BaseResponse<T> {
    public static final int CODE_SUCCESS = 200;
    /**
     * An answer without code leaves it at 0, which differs from CODE_SUCCESS.
     */
    private int code;
    private String msg;
    private T data;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public T getData() { return data; }
    public void setData(T data) { this.data = data; }
}
