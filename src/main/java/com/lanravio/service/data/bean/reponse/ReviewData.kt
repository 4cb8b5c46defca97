package com.lanravio.service.data.bean.reponse

/** The user's post review from the settings: the post count and each post's figures. */
class ReviewData(var posts: Int = 0, var postInfoList: List<PostInfo>? = null)

/** One post's review figures. */
class PostInfo(
    var whoRemovedLikesOrComments: Int = 0,
    var notFollowingMe: Int = 0,
    var notFollow: Int = 0,
    var unviewedByFriends: Int = 0
)
