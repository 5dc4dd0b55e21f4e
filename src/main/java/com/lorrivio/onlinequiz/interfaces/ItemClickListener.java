/*
 * Reports a row click with its adapter position and a long-click flag.
 */
package com.lorrivio.onlinequiz.interfaces;

import android.view.View;

public interface ItemClickListener {
    void onClick(View view, int position, boolean isLongClick);
}
