// Stand-in for LikeButton (com.like.LikeButton), working: a heart that a tap turns liked (filled)
// or unliked (outlined), telling the OnLikeListener. A disabled button ignores taps.
package com.like;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class LikeButton extends View implements View.OnClickListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path heart = new Path();
    private boolean liked;
    private OnLikeListener onLikeListener;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(Utils.dipToPixels(context, 2));
        setOnClickListener(this);
    }

    public void setOnLikeListener(OnLikeListener onLikeListener) {
        this.onLikeListener = onLikeListener;
    }

    public boolean isLiked() {
        return liked;
    }

    @Override
    public void onClick(View v) {
        if (!isEnabled()) {
            return;
        }
        liked = !liked;
        invalidate();
        if (onLikeListener != null) {
            if (liked) {
                onLikeListener.liked(this);
            } else {
                onLikeListener.unLiked(this);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) Utils.dipToPixels(getContext(), 48);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    /**
     * This stub draws a plain red heart as a path, filled when liked and outlined when not, with
     * no animation; the library's LikeButton shows icon drawables and plays a burst animation when
     * it is liked.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float s = Math.min(w, h) * 0.8f;
        float x = getPaddingLeft() + w / 2f;
        float y = getPaddingTop() + (h - s) / 2f;
        heart.reset();
        heart.moveTo(x, y + s * 0.3f);
        heart.cubicTo(x, y, x - s / 2f, y, x - s / 2f, y + s * 0.3f);
        heart.cubicTo(x - s / 2f, y + s * 0.6f, x, y + s * 0.8f, x, y + s);
        heart.cubicTo(x, y + s * 0.8f, x + s / 2f, y + s * 0.6f, x + s / 2f, y + s * 0.3f);
        heart.cubicTo(x + s / 2f, y, x, y, x, y + s * 0.3f);
        paint.setStyle(liked ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawPath(heart, paint);
    }
}
