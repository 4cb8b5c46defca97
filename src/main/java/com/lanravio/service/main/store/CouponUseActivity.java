/*
 * Lists the user's coupons for one offer as single-choice rows and returns the pick through
 * EventBus. The coupons list and the rows adapter are filled together, so a tapped row's position
 * picks the same coupon. The coupon passed in as "couponId" is checked when its row is added. A
 * tap posts ChooseCouponEvent with the tag "chooseCoupon" and closes the screen; a failed load
 * shows the message as a toast.
 */
package com.lanravio.service.main.store;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.Observer;
import com.lanravio.common.utils.ToastUtils;
import com.lanravio.service.base.activity.BaseActivity;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.data.bean.reponse.CouponInfo;
import com.lanravio.service.entity.ChooseCouponEvent;
import com.tikreports.like.fans.tik.follow.tok.app.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

/**
 * Lists the user's coupons for the offer "offerId" (the chosen one, "couponId", checked); a tap
 * posts ChooseCouponEvent and closes the screen.
 */
public class CouponUseActivity extends BaseActivity {
    /**
     * Same order as the rows, so the click position indexes straight into it.
     */
    private final List<CouponInfo> coupons = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        ArrayAdapter<String> rows = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice);
        list.setAdapter(rows);
        setContentView(list);
        list.setOnItemClickListener((parent, view, position, id) -> {
            EventBus.getDefault().post(new ChooseCouponEvent("chooseCoupon", coupons.get(position)));
            finish();
        });
        // Read as a plain Object so any type of id extra can be compared; equals matches only when
        // it has the same type as the coupon's id, e.g. an Integer 5 does not equal a Long 5.
        Object chosen = getIntent().getExtras() == null ? null : getIntent().getExtras().get("couponId");
        RepositoryNewNew.getInstacne().getCoupons(getIntent().getStringExtra("offerId"), new Observer<BaseBean<List<CouponInfo>>>() {
            @Override
            public void OnSuccess(BaseBean<List<CouponInfo>> bean) {
                // No data leaves the list empty; there is no message for this case.
                if (bean.getData() == null) {
                    return;
                }
                for (CouponInfo coupon : bean.getData()) {
                    coupons.add(coupon);
                    // "pct" coupons use the coupon_pct text and all others coupon_pcs; both are
                    // filled with the value and the offer type.
                    rows.add(getString("pct".equals(coupon.getType()) ? R.string.coupon_pct : R.string.coupon_pcs,
                            coupon.getValue(), coupon.getOfferType()));
                    if (coupon.getId() != null && coupon.getId().equals(chosen)) {
                        // The row just added is the last one, e.g. the third coupon is row 2.
                        list.setItemChecked(coupons.size() - 1, true);
                    }
                }
            }

            @Override
            public void OnFail(String msg) {
                ToastUtils.show(msg);
            }

            @Override
            public void OnCompleted() {
            }

            @Override
            public void OnDisposable(Disposable disposable) {
            }
        });
    }
}
