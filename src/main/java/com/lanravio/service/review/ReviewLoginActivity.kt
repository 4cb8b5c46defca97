package com.lanravio.service.review

import com.lanravio.service.base.activity.TextScreenActivity
import com.tikreports.like.fans.tik.follow.tok.app.R

/** Asks a user without VIP to sign in before the full post review. */
class ReviewLoginActivity : TextScreenActivity(R.string.review_login)
