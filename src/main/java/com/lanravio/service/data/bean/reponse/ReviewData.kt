package com.lanravio.service.data.bean.reponse

/** The user's post review from the settings: the post count and each post's figures. */
class ReviewData(val posts: Int = 0, val postInfoList: List<PostInfo>? = null)

/** One post's review figures. */
class PostInfo(
    val whoRemovedLikesOrComments: Int = 0,
    val notFollowingMe: Int = 0,
    val notFollow: Int = 0,
    val unviewedByFriends: Int = 0
)
