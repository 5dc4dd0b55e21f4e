/*
 * Holds the views of one category row and forwards a tap on the whole row to an ItemClickListener,
 * along with the holder's current adapter position. Long clicks are never registered, so the flag
 * passed is always false. The lock layout and its text are exposed so the binding code can show or
 * hide the lock for each row.
 */
package com.lorrivio.onlinequiz.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrivio.onlinequiz.R;
import com.lorrivio.onlinequiz.interfaces.ItemClickListener;

public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageView categoryImage;
    public TextView categoryName;
    public LinearLayout lockedLayout;
    public TextView lockedText;

    private ItemClickListener itemClickListener;

    public CategoryViewHolder(@NonNull View itemView) {
        super(itemView);
        categoryImage = itemView.findViewById(R.id.category_image);
        categoryName = itemView.findViewById(R.id.category_name);
        lockedLayout = itemView.findViewById(R.id.locked_layout);
        lockedText = itemView.findViewById(R.id.locked_text);
        itemView.setOnClickListener(this);
    }

    /**
     * Must be called before the row can be tapped, because onClick calls the listener with no null
     * check.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onClick(View view) {
        itemClickListener.onClick(view, getAdapterPosition(), false);
    }
}
