/*
 * Builds order requests for the post page and hands them to RepositoryNewNew, passing the caller's
 * observer straight through so the caller sees the backend's answer. Both kinds of order share the
 * four keys made by order: type, category, media and userId. Paying with coins adds the offer id
 * and a coupon id; the free claim sends only the shared keys.
 */
package com.lanravio.service.main.post.repository;

import androidx.lifecycle.ViewModel;

import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.Observer;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.data.bean.reponse.FeedTask;

import java.util.HashMap;
import java.util.Map;

/** Orders of the post page: paid with coins, or claimed free; the backend answers each. */
public class OrderRepository extends ViewModel {
    /** type is the order's kind ("tiktok_app" for followers, "tiktok_like" for a post); couponId may be null. */
    public void buyWithCoins(Observer<BaseBean<String>> observer, String offerId, String type, String category,
                             FeedTask.Media media, String userId, Integer couponId) {
        // A fresh map per call, so the extra keys of one order never reach another.
        Map<String, Object> order = order(type, category, media, userId);
        order.put("offerId", offerId);
        // HashMap keeps null values, so a missing coupon is sent as a couponId entry holding null
        // rather than no entry.
        order.put("couponId", couponId);
        RepositoryNewNew.getInstacne().buyWithCoins(observer, order);
    }

    /** The free offer, which the backend grants once per device and kind. */
    public void requestFreeViews(Observer<BaseBean<String>> observer, String type, String category,
                                 FeedTask.Media media, String userId) {
        RepositoryNewNew.getInstacne().claimFree(observer, order(type, category, media, userId));
    }

    /**
     * Every key is always present; a null argument becomes a null value under its key.
     */
    private static Map<String, Object> order(String type, String category, FeedTask.Media media, String userId) {
        Map<String, Object> order = new HashMap<>();
        order.put("type", type);
        order.put("category", category);
        order.put("media", media);
        order.put("userId", userId);
        return order;
    }
}
