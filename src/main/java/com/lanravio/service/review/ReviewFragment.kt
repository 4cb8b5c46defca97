/*
 * Shows a review screen built from the review data held in AppConfigHolder.instance: a horizontal
 * list of posts, a line chart and four count fields. onViewCreated wires the list, the chart and
 * the click targets, then fills the counts from the first post. Tapping a list item goes through
 * the companion's onPostItemClick to bindPostInfo, which rewrites the same four TextViews for the
 * chosen post. Any click on the chart or analysis areas goes to onClick, which opens a login or
 * VIP activity depending on AppState.isVip. Each onResume sends a page-view event through
 * trackPageView.
 */
package com.lanravio.service.review

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanravio.common.utils.AppContext
import com.lanravio.common.utils.CountryCodeUtils
import com.lanravio.common.utils.DeviceUtil
import com.lanravio.service.AppConfigHolder
import com.tikreports.like.fans.tik.follow.tok.app.R
import com.lanravio.service.base.fragment.BaseFragment
import com.lanravio.service.config.AppState
import com.lanravio.service.utils.NumberFormatter
import com.lanravio.service.utils.TaskExecutor
import com.lanravio.service.utils.analytics.AnalyticsTracker
import com.lanravio.service.widget.SimpleBendLine
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * Create instances through the companion's create(); the fragment reads all of its data from
 * AppConfigHolder rather than from arguments.
 */
class ReviewFragment : BaseFragment(), View.OnClickListener {

    /**
     * Built in onViewCreated only while a Context is attached, so it stays null before the view
     * exists.
     */
    var adapter: ReviewPostAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(com.tikreports.like.fans.tik.follow.tok.app.R.layout.c9, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Page-view tracking is handed to TaskExecutor.runInBackground and fires again on every
        // resume, not only on the first display.
        TaskExecutor.runInBackground { trackPageView(this) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Inside run, this is the Context, so the listener names the fragment as
        // this@ReviewFragment.
        context?.run {
            adapter = ReviewPostAdapter(
                this,
                object : ReviewPostAdapter.ItemClickListener {
                    override fun onItemClick(position: Int) {
                        onPostItemClick(this@ReviewFragment, position)
                    }
                }
            )
            // The layout manager is set before the adapter, and the list scrolls horizontally.
            requireView().findViewById<RecyclerView>(R.id.post_recycler)?.layoutManager =
                LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false)
            requireView().findViewById<RecyclerView>(R.id.post_recycler)?.adapter = adapter
            adapter?.setData(AppConfigHolder.instance.reviewData?.postInfoList)
        }

        // Six empty points followed by the current post count
        val data = arrayListOf(0, 0, 0, 0, 0, 0)
        // The chart always gets seven values; for example posts = 12 gives [0, 0, 0, 0, 0, 0, 12],
        // and missing review data gives seven zeros.
        if (AppConfigHolder.instance.reviewData != null) {
            data.add(AppConfigHolder.instance.reviewData!!.posts)
        } else {
            data.add(0)
        }
        requireView().findViewById<SimpleBendLine>(R.id.line_chart)?.setData(data)

        // All six targets share one listener, onClick, which ignores which view was tapped.
        requireView().findViewById<RelativeLayout>(R.id.post_chart_layout)?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.see_all_tv)?.setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.post_ana_layout1)?.setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.post_ana_layout2)?.setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.post_ana_layout3)?.setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.post_ana_layout4)?.setOnClickListener(this)

        // Fills the four counts from the first post at start-up, using the same fields and
        // formatter as bindPostInfo.
        AppConfigHolder.instance.reviewData?.let {
            it.postInfoList?.let { list ->
                if (list.isEmpty()) return
                list[0].run {
                    requireView().findViewById<TextView>(R.id.num_remove_tv)?.text =
                        NumberFormatter.format(this.whoRemovedLikesOrComments)
                    requireView().findViewById<TextView>(R.id.num_not_fme_tv)?.text =
                        NumberFormatter.format(this.notFollowingMe)
                    requireView().findViewById<TextView>(R.id.num_i_not_f_tv)?.text =
                        NumberFormatter.format(this.notFollow)
                    requireView().findViewById<TextView>(R.id.num_friend_tv)?.text =
                        NumberFormatter.format(this.unviewedByFriends)
                }
            }
        }
    }

    /**
     * Shows the counts of the post at position. It does nothing when there is no review data, no
     * list or no view, or when position is past the end: with 3 posts, position 3 returns at once.
     */
    private fun bindPostInfo(position: Int) {
        AppConfigHolder.instance.reviewData?.postInfoList?.let {
            if (position >= it.size) {
                return
            }
            val info = it[position]
            view?.findViewById<TextView>(R.id.num_remove_tv)?.text =
                NumberFormatter.format(info.whoRemovedLikesOrComments)
            view?.findViewById<TextView>(R.id.num_not_fme_tv)?.text =
                NumberFormatter.format(info.notFollowingMe)
            view?.findViewById<TextView>(R.id.num_i_not_f_tv)?.text =
                NumberFormatter.format(info.notFollow)
            view?.findViewById<TextView>(R.id.num_friend_tv)?.text =
                NumberFormatter.format(info.unviewedByFriends)
        }
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        // Non-VIP users are sent to ReviewLoginActivity and a "toFinish" string is posted on the
        // default EventBus for any subscriber; VIP users go to ReviewVipActivity.
        if (AppState.isVip.not()) {
            this.openActivity(ReviewLoginActivity::class.java)
            EventBus.getDefault().post("toFinish")
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        } else {
            this.openActivity(ReviewVipActivity::class.java)
        }
    }

    companion object Factory {

        fun create() = ReviewFragment()

        /**
         * Lives in the companion yet may still call the private bindPostInfo, because a companion
         * can reach its class's private members.
         */
        private fun onPostItemClick(fragment: ReviewFragment, position: Int) {
            fragment.bindPostInfo(position)
        }

        /**
         * Builds a JSON event with the country code, the device id and a fixed page name, then
         * hands it to AnalyticsTracker. Any exception, such as from fragment.resources after the
         * fragment has detached, is printed and dropped.
         */
        private fun trackPageView(fragment: ReviewFragment) {
            try {
                val json = JSONObject()
                json.put("country_zip_code", CountryCodeUtils.getCountryZipCode(fragment.resources))
                json.put("deviceId", DeviceUtil.getDeviceId(AppContext.instance.context))
                json.put("page_url", "review_post_page")
                AnalyticsTracker.instance.track(json)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
