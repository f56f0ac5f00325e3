// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats.MediaView): a plain FrameLayout
// so ad layouts inflate; setMediaContent shows the content's main image, if any.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.MediaContent;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the main image is shown here; the SDK's MediaView also plays the ad's video.
     */
    public void setMediaContent(MediaContent mediaContent) {
        removeAllViews();
        if (mediaContent != null && mediaContent.getMainImage() != null) {
            ImageView image = new ImageView(getContext());
            image.setImageDrawable(mediaContent.getMainImage());
            addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }
}
