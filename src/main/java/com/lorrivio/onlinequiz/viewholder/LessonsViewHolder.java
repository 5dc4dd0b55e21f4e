package com.lorrivio.onlinequiz.viewholder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrivio.onlinequiz.R;
import com.lorrivio.onlinequiz.interfaces.ItemClickListener;

public class LessonsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageView categoryImage;
    public TextView categoryName;
    public LinearLayout cardLayout;
    public FrameLayout adLayout;
    public LinearLayout lockedLayout;
    public TextView lockedText;

    private ItemClickListener itemClickListener;

    public LessonsViewHolder(@NonNull View itemView) {
        super(itemView);
        categoryImage = itemView.findViewById(R.id.category_image);
        categoryName = itemView.findViewById(R.id.category_name);
        cardLayout = itemView.findViewById(R.id.card_layout);
        adLayout = itemView.findViewById(R.id.ad_layout);
        lockedLayout = itemView.findViewById(R.id.locked_layout);
        lockedText = itemView.findViewById(R.id.locked_text);
        itemView.setOnClickListener(this);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onClick(View view) {
        itemClickListener.onClick(view, getAdapterPosition(), false);
    }
}
