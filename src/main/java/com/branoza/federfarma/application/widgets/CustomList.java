/*
 * A RecyclerView that cuts horizontal fling speed to thirty percent before the normal fling runs,
 * so horizontal flings travel a shorter distance while vertical speed is passed through unchanged.
 */
package com.branoza.federfarma.application.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class CustomList extends RecyclerView {
    public CustomList(@NonNull Context context) {
        super(context);
    }

    public CustomList(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomList(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // The compound assignment casts back to int by truncating, so 1000 becomes 300 and 5
        // becomes 1.
        velocityX *= 0.3f;
        return super.fling(velocityX, velocityY);
    }
}
