// Stand-in for Google Mobile Ads' AdView: a plain view that never shows an ad (empty size when wrap_content).
// There is no ad service here, so loadAd reports a network failure to the listener; resume/pause/destroy do nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView
    extends View
{
    private AdListener listener = null;

    public AdView(Context context, AttributeSet attrs) { super(context, attrs); }

    /*** No ad is ever shown: wrap_content gives an empty view (as an AdView without an ad) */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec)
    {
        this.setMeasuredDimension(View.resolveSize(0, widthSpec), View.resolveSize(0, heightSpec));
    }

    public void setAdListener(AdListener listener) { this.listener = listener; }

    public void loadAd(AdRequest request)
    {
        if (this.listener != null) {
            this.listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
        }
    }

    public void resume()  {}
    public void pause()   {}
    public void destroy() {}
}
