package hzy.app.networklibrary.util

import android.app.Activity

/** The stack of open screens. */
object AppManager {
    private val activityStack = ArrayList<Activity>()

    fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activityStack.remove(activity)
    }

    fun finishAllActivity() {
        ArrayList(activityStack).forEach { it.finish() }
        activityStack.clear()
    }
}
