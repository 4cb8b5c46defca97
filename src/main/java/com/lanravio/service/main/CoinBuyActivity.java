/*
 * Passes only the coin_store string resource to TextScreenActivity and adds no behaviour of its
 * own.
 */
package com.lanravio.service.main;

import com.lanravio.service.base.activity.TextScreenActivity;
import com.tikreports.like.fans.tik.follow.tok.app.R;

/** The coin store screen (a plain screen here). */
public class CoinBuyActivity extends TextScreenActivity {
    public CoinBuyActivity() {
        super(R.string.coin_store);
    }
}
