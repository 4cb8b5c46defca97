package com.lanravio.service.review

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.tikreports.like.fans.tik.follow.tok.app.R

/** The full post review for VIP users. */
class ReviewVipActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(R.string.review_vip) })
    }
}
