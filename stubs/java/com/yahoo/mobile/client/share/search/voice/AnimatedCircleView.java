package com.yahoo.mobile.client.share.search.voice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Stand-in for the Yahoo Search SDK's volume circle of the voice dialog (the SDK is not served by
 * any registry): a circle in the middle of the view that grows with the voice's amplitude.
 */
public class AnimatedCircleView extends View {

    private static final int MAX_AMPLITUDE = 10;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int amplitude;

    public AnimatedCircleView(Context context) {
        super(context);
        paint.setColor(0x40000000);
    }

    public void setAmplitude(int amplitude) {
        this.amplitude = Math.max(0, Math.min(MAX_AMPLITUDE, amplitude));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        float radius = maxRadius / 2f * (1f + amplitude / (float) MAX_AMPLITUDE);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
