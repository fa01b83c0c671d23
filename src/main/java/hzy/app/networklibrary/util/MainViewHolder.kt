package hzy.app.networklibrary.util

import android.support.v7.widget.RecyclerView
import android.view.View

class MainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
