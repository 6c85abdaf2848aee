// Stand-in for the Exponea (Bloomreach) SDK (not served by any registry): the inbox list, one row a message.
package com.exponea.sdk.view

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.exponea.sdk.models.MessageItem
import com.exponea.sdk.util.MessageItemViewHolder

/**
 * Shows the given messages in a RecyclerView with rows built in code. Each row shows the message's
 * title and, only while the message is unread, a read flag. The row image is never set. A click
 * passes the message and the row's current adapter position to onItemClicked.
 */
class AppInboxListView(
    context: Context,
    messages: List<MessageItem>,
    onItemClicked: (MessageItem, Int) -> Unit,
) : FrameLayout(context) {

    val listView = RecyclerView(context)

    init {
        listView.layoutManager = LinearLayoutManager(context)
        listView.adapter = object : RecyclerView.Adapter<MessageItemViewHolder>() {
            override fun getItemCount() = messages.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageItemViewHolder {
                val row = LinearLayout(parent.context)
                row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                row.addView(ImageView(parent.context).apply { tag = "image" }, LinearLayout.LayoutParams(96, 96))
                row.addView(TextView(parent.context).apply { tag = "title" }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                row.addView(ImageView(parent.context).apply {
                    tag = "readFlag"
                    setImageResource(android.R.drawable.presence_online)
                }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                return MessageItemViewHolder(row)
            }

            override fun onBindViewHolder(holder: MessageItemViewHolder, position: Int) {
                val message = messages[position]
                holder.title.text = message.title
                holder.readFlag.visibility = if (message.read) INVISIBLE else VISIBLE
                holder.itemView.setOnClickListener { onItemClicked(message, holder.adapterPosition) }
            }
        }
        addView(listView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
}
