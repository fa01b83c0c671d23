/*
 * Copies the laid-out height of the title tip layout inside view into the fragment's
 * titleLayoutHeight when run.
 */
package bratevan.hzy.app.yunying

import android.view.View
import android.widget.LinearLayout

import bratevan.hzy.app.R

class InitViewRunnable(private val view: View, private val fragment: GoodGuanliFragment2) : Runnable {
    override fun run() {
        fragment.titleLayoutHeight = view.findViewById<LinearLayout>(R.id.title_tip_text_waimai_layout).height
    }
}
