/*
 * Holds a ranking row's card, name, score and medal views, and passes taps on the whole row to an
 * optional ItemClickListener. Each tap sends the row's adapter position, and isLongClick is always
 * false.
 */
package com.lorrivio.onlinequiz.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrivio.onlinequiz.R;
import com.lorrivio.onlinequiz.interfaces.ItemClickListener;

public class RankingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public CardView cardView;
    public TextView txtName;
    public TextView txtScore;
    public ImageView imageView;

    /**
     * Null until setItemClickListener is called. A later call replaces it, so a reused holder
     * reports to the last listener set.
     */
    private ItemClickListener itemClickListener;

    public RankingViewHolder(@NonNull View itemView) {
        super(itemView);
        cardView = itemView.findViewById(R.id.ranking_card);
        txtName = itemView.findViewById(R.id.txt_name);
        txtScore = itemView.findViewById(R.id.txt_score);
        imageView = itemView.findViewById(R.id.medal);
        itemView.setOnClickListener(this);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onClick(View view) {
        // ScoreDetail's rows take no clicks.
        if (itemClickListener != null)
            itemClickListener.onClick(view, getAdapterPosition(), false);
    }
}
