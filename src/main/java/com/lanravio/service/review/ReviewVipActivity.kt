package com.lanravio.service.review

import com.lanravio.service.base.activity.TextScreenActivity
import com.tikreports.like.fans.tik.follow.tok.app.R

/** The full post review for VIP users. */
class ReviewVipActivity : TextScreenActivity(R.string.review_vip)
