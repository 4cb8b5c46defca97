/*
 * Shows one plain text row per offer, built in code. The list is handed in by the page and used
 * directly, not copied; release drops it so the rows empty.
 */
package com.lanravio.service.main.post.offer;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.service.data.bean.reponse.Offer;

import java.util.List;

/** Rows of the limited-time offers: each offer's price, its original price when there is one. */
public class OfferAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Offer> offers;

    public OfferAdapter(List<Offer> offers) {
        this.offers = offers;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Offer offer = offers.get(position);
        // An original price that is null or empty falls back to the iap text, e.g. "" → iap,
        // "$9.99" → "$9.99".
        String price = offer.getOriginalPrice() == null || offer.getOriginalPrice().isEmpty() ? offer.getIap() : offer.getOriginalPrice();
        ((TextView) holder.itemView).setText(price);
    }

    @Override
    public int getItemCount() {
        // After release the list is null, so the count falls to zero and the refresh empties the
        // rows without reading the dropped list.
        return offers == null ? 0 : offers.size();
    }

    /** Lets go of the page's offer list. */
    public void release() {
        offers = null;
        notifyDataSetChanged();
    }
}
