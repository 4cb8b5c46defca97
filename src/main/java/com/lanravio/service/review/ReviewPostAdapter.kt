/*
 * Shows the user's posts as numbered text cells and reports taps to the listener by position. Only
 * the number of posts matters here: each cell shows its 1-based place, and the caller looks the
 * post up from the position it gets back.
 */
package com.lanravio.service.review

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanravio.service.data.bean.reponse.PostInfo
import com.tikreports.like.fans.tik.follow.tok.app.R

/** The user's posts in a row, numbered; a tap reports the post's position. */
class ReviewPostAdapter(private val context: Context, private val listener: ItemClickListener) :
    RecyclerView.Adapter<ReviewPostAdapter.Holder>() {

    interface ItemClickListener {
        fun onItemClick(position: Int)
    }

    private var posts: List<PostInfo> = emptyList()

    /**
     * A null list is treated as empty, so the count is never taken from null.
     */
    fun setData(list: List<PostInfo>?) {
        posts = list ?: emptyList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_review_post, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Positions start at 0, so the first post shows "1".
        holder.index.text = (position + 1).toString()
        // The position is read when tapped, not when bound, so it stays right after rows move.
        holder.itemView.setOnClickListener { listener.onItemClick(holder.adapterPosition) }
    }

    override fun getItemCount() = posts.size

    class Holder(val index: TextView) : RecyclerView.ViewHolder(index)
}
