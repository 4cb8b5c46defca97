/*
 * Shows one tab of offers as plain text rows, loaded from the address passed to newInstance. Two
 * lists move in step: offers holds the loaded Offer objects and rows holds their labels at the
 * same indexes, so a tapped row's position picks the matching offer. A tap posts ItemClickNewEvent
 * on the default EventBus with that offer and a copy of the whole list. Labels come from label,
 * which joins the offer's non-zero counts and adds a price.
 */
package com.lanravio.service.main.followers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.Observer;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.data.bean.reponse.Offer;
import com.lanravio.service.entity.ItemClickNewEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

/**
 * One offer tab of the post page: lists the offers loaded from the tab's address; a tap posts
 * ItemClickNewEvent. The tab's name and index are the page's titles and order.
 */
public class FollowersHelper extends Fragment {
    /**
     * Index-for-index with rows; both are refilled together in OnSuccess so a tap position always
     * points at the right offer.
     */
    private final List<Offer> offers = new ArrayList<>();
    private ArrayAdapter<String> rows;

    /**
     * Only apiUrl is put in the arguments; onCreateView reads it back with requireArguments.
     */
    public static Fragment newInstance(String name, String apiUrl, int index) {
        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);
        FollowersHelper fragment = new FollowersHelper();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(requireContext());
        rows = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(rows);
        list.setOnItemClickListener((parent, view, position, id) ->
                EventBus.getDefault().post(new ItemClickNewEvent(offers.get(position), new ArrayList<>(offers))));
        // The request starts every time the view is created, so returning to the tab reloads the
        // offers.
        RepositoryNewNew.getInstacne().getOffers(requireArguments().getString("apiUrl"), new Observer<BaseBean<List<Offer>>>() {
            @Override
            public void OnSuccess(BaseBean<List<Offer>> bean) {
                // Both lists are cleared before filling so a reload replaces rather than appends;
                // null data leaves the tab empty.
                offers.clear();
                rows.clear();
                if (bean.getData() != null) {
                    offers.addAll(bean.getData());
                }
                for (Offer offer : offers) {
                    rows.add(label(offer));
                }
            }

            @Override
            public void OnFail(String msg) {
            }

            @Override
            public void OnCompleted() {
            }

            @Override
            public void OnDisposable(Disposable disposable) {
            }
        });
        return list;
    }

    /** E.g. "500 followers · $4.99", "30 followers · 300 coins", "10 followers · Free". */
    private static String label(Offer offer) {
        // Price rule: the free flag or type "free" gives "Free"; a type starting with "coin_"
        // gives the coin count, e.g. coin 300 → "300 coins"; anything else shows the iap text as
        // it is.
        StringBuilder text = new StringBuilder();
        append(text, offer.getBuyFollow(), "followers");
        append(text, offer.getBuyLike(), "likes");
        append(text, offer.getBuyView(), "views");
        append(text, offer.getBuyComment(), "comments");
        append(text, offer.getBuyCoin(), "coins");
        String price = offer.isFree() || "free".equals(offer.getType()) ? "Free"
                : offer.getType() != null && offer.getType().startsWith("coin_") ? offer.getCoin() + " coins" : offer.getIap();
        return text + " · " + price;
    }

    /**
     * Counts of zero or below are left out; " + " is put only before the second and later parts,
     * e.g. 500 followers and 50 likes → "500 followers + 50 likes".
     */
    private static void append(StringBuilder text, int count, String unit) {
        if (count > 0) {
            text.append(text.length() > 0 ? " + " : "").append(count).append(' ').append(unit);
        }
    }
}
