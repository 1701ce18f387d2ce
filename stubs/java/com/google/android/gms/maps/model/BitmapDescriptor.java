/*
 * Stand-in for Google Play services (Maps SDK), written for this project from its callers.
 * A marker image: a bitmap, or an image resource decoded when first drawn. With neither, a
 * marker gets a plain red dot.
 */
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public final class BitmapDescriptor {
    private final int resourceId;
    private Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    Bitmap bitmap(Context context) {
        if (bitmap == null && resourceId != 0)
            bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        if (bitmap == null) {
            int size = Math.round(24 * context.getResources().getDisplayMetrics().density);
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.RED);
            new Canvas(bitmap).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        }
        return bitmap;
    }
}
