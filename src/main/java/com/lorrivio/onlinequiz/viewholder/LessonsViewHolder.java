package com.lorrivio.onlinequiz.viewholder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.lorrivio.onlinequiz.R;

/**
 * A lesson row: the category row in card_layout, and ad_layout shown in its place for the ad row.
 */
public class LessonsViewHolder extends CategoryViewHolder {

    public LinearLayout cardLayout;
    public FrameLayout adLayout;

    public LessonsViewHolder(@NonNull View itemView) {
        super(itemView);
        cardLayout = itemView.findViewById(R.id.card_layout);
        adLayout = itemView.findViewById(R.id.ad_layout);
    }
}
