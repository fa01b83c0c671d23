/*
 * Sorts each RxJava response into one of two abstract callbacks that subclasses implement. A
 * non-null response whose code equals BaseResponse.CODE_SUCCESS goes to next(). A null response,
 * any other code, or a thrown error all end in error() with a message string. onCompleted does
 * nothing, so subclasses react only through next() and error().
 */
package hzy.app.networklibrary.base;

import rx.Subscriber;

/** Hands a successful answer to next() and a failed one (or a network error) to error(). */
public abstract class HttpObserver<T> extends Subscriber<BaseResponse<T>> {
    private final BaseActivity mContext;

    public HttpObserver(BaseActivity context) { mContext = context; }

    public BaseActivity getMContext() { return mContext; }

    public abstract void next(BaseResponse<T> t);

    public abstract void error(String errorInfo);

    @Override
    public void onNext(BaseResponse<T> t) {
        if (t != null && t.getCode() == BaseResponse.CODE_SUCCESS) {
            next(t);
        } else {
            // A null response gets a fixed failure text; otherwise the server's own msg is passed
            // on unchanged.
            error(t == null ? "请求失败" : t.getMsg());
        }
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        // The exception itself goes only to the stack trace; error() receives the same
        // network-failure text whatever the cause was.
        error("网络连接失败，请稍后重试");
    }

    @Override
    public void onCompleted() {
    }
}
