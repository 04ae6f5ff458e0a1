/*
 * Overlays a full-window translucent watermark on an activity: a drawable tiles the text lines as
 * one block in a grid across a rotated canvas, and a plain view added on top of the content
 * displays it.
 */
package com.quavetix.largeimage;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A watermark over a whole screen: the given lines, as one block, repeated in rows and columns
 * over the window and turned by an angle.
 */
public class WaterMarkMultiline {

    /** Lays the watermark over the activity's content; textSize is in sp, degrees turn it (negative: anticlockwise). */
    public static void showWaterMarkMultiline(Activity activity, ArrayList<String> lines, int degrees, int textSize) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View mark = new View(activity);
        // Converted from sp so the text follows the user's font scale.
        float textPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, activity.getResources().getDisplayMetrics());
        mark.setBackground(new WaterMarkDrawable(lines, degrees, textPx));
        // Added last to android.R.id.content, so it draws above the views already there and is
        // sized to fill it.
        content.addView(mark, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static class WaterMarkDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final List<String> lines;
        private final int degrees;

        WaterMarkDrawable(List<String> lines, int degrees, float textPx) {
            this.lines = lines;
            this.degrees = degrees;
            // Mid grey at alpha 0x40 of 0xFF, about a quarter opaque, so the content stays
            // readable beneath.
            paint.setColor(Color.argb(0x40, 0x80, 0x80, 0x80));
            paint.setTextSize(textPx);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            float lineHeight = paint.getFontSpacing();
            float blockWidth = 0;
            for (String line : lines) {
                blockWidth = Math.max(blockWidth, paint.measureText(line));
            }
            // Each copy of the block is followed by a gap of four line heights, e.g. a 200-pixel
            // block with 40-pixel lines repeats every 360 pixels.
            float stepX = blockWidth + 4 * lineHeight;
            // Rows step by the block's own lines plus three lines of gap.
            float stepY = (lines.size() + 3) * lineHeight;
            // Turned about the centre; the rows span the diagonal so the corners are covered too.
            float reach = (float) Math.hypot(bounds.width(), bounds.height());
            canvas.save();
            canvas.rotate(degrees, bounds.exactCenterX(), bounds.exactCenterY());
            // e.g. a 1080 by 1920 window gives a reach of about 2203, so the grid covers a square
            // about 4406 wide around the centre, enough for any angle.
            for (float y = bounds.exactCenterY() - reach; y < bounds.exactCenterY() + reach; y += stepY) {
                for (float x = bounds.exactCenterX() - reach; x < bounds.exactCenterX() + reach; x += stepX) {
                    for (int i = 0; i < lines.size(); i++) {
                        // y is the baseline of the block's first line; each following line sits
                        // one line height lower.
                        canvas.drawText(lines.get(i), x, y + i * lineHeight, paint);
                    }
                }
            }
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
