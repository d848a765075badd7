// Stand-in for the Google Mobile Ads SDK, which no registry here serves: a solid box with "Ad" and
// its unit id, drawn once an ad is loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public final class AdView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String adUnitId;
    private AdSize adSize = AdSize.BANNER;
    private AdRequest request;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    /**
     * In this stub, loading only keeps the request and redraws the box. The real AdView requests
     * an ad over the network and shows what comes back.
     */
    public void loadAd(AdRequest request) {
        this.request = request;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (adSize.width * density), widthMeasureSpec),
                resolveSize((int) (adSize.height * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (null == request) {
            return;
        }
        canvas.drawColor(Color.rgb(0x44, 0x55, 0x66));
        paint.setColor(Color.WHITE);
        paint.setTextSize(getHeight() / 3f);
        canvas.drawText("Ad " + adUnitId, getHeight() / 4f, getHeight() * 0.6f, paint);
    }
}
