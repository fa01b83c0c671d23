package hzy.app.networklibrary.util

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

object EventBusUtil {
    fun post(event: Any) = EventBus.getDefault().post(event)

    fun postSticky(event: Any) = EventBus.getDefault().postSticky(event)

    fun removeAllSticky() = EventBus.getDefault().removeAllStickyEvents()

    /** Registers only classes that subscribe to something (EventBus refuses the others). */
    fun register(subscriber: Any) {
        val hasSubscriber = subscriber.javaClass.methods.any { it.isAnnotationPresent(Subscribe::class.java) }
        if (hasSubscriber && !EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().register(subscriber)
    }

    fun unregister(subscriber: Any) {
        if (EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().unregister(subscriber)
    }
}
