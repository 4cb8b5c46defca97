// Stand-in for Instagram's post requests (a sign-in service, not rebuilt): it serves no posts.
package com.lanravio.service.ins

import android.content.Context
import com.google.gson.Gson
import com.lanravio.common.utils.SpUtils
import com.lanravio.service.data.bean.reponse.FeedTask

/** Instagram requests. */
object Ins4Requests {
    /** The posts of the Instagram account become the post picker's list (SP_USER_VIDEOS); none here. */
    fun getInsPost(context: Context, insId: String?, userName: String?, callback: ((List<FeedTask.Media>) -> Unit)?) {
        val posts = emptyList<FeedTask.Media>()
        // The list is stored even when empty, so a list left under SP_USER_VIDEOS by an earlier
        // account is replaced by "[]".
        SpUtils.put(context, "SP_USER_VIDEOS", Gson().toJson(posts))
        // The optional callback runs at once, on the caller's thread, with the same empty list.
        callback?.invoke(posts)
    }
}
