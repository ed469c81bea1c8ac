package com.lorbevel.srijanpublisher.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

/**
 * Loads a remote image into an ImageView in the background through Picasso (which keeps memory
 * and disk caches), showing the placeholder while loading and when the image cannot be had.
 */
public class ImageLoader {

    private final Context context;

    public ImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * @param round true to show the image cut to a circle, as the profile pictures are
     */
    public void DisplayImage(String url, ImageView imageView, int placeholderResId, boolean round) {
        RequestCreator request = Picasso.with(context)
                .load(url)
                .placeholder(placeholderResId)
                .error(placeholderResId);
        if (round) {
            request = request.transform(new RoundTransformation());
        }
        request.into(imageView);
    }

    /**
     * Circle crop with ConfigApp.getRoundedShape, the one the profile picture uses.
     */
    private static class RoundTransformation implements Transformation {

        @Override
        public Bitmap transform(Bitmap source) {
            Bitmap rounded = ConfigApp.getRoundedShape(source);
            source.recycle();
            return rounded;
        }

        @Override
        public String key() {
            return "round";
        }
    }
}
