// Stand-in for the Exponea (Bloomreach) SDK (not served by any registry): the views of an inbox row.
package com.exponea.sdk.util

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class MessageItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val itemContainer: View = view
    val image: ImageView = view.findViewWithTag("image")
    val title: TextView = view.findViewWithTag("title")
    val readFlag: ImageView = view.findViewWithTag("readFlag")
}
