package hzy.app.jpushlibrary.jpush

import java.io.Serializable

/** A push's payload: what it is about (type) and its text (content; for an order to print, the receipt). */
class JPushBean : Serializable {
    var type = 0
    var content = ""
}
