/*
 * Glide passes each loaded resource to setResource, which chooses the ImageView setter by the
 * resource's runtime type.
 */
package l.common.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTarget;

/**
 * Shows a loaded bitmap or drawable in an ImageView.
 */
public class ImageTarget<T> extends ImageViewTarget<T> {

    public ImageTarget(ImageView view) {
        super(view);
    }

    @Override
    protected void setResource(T resource) {
        if (resource instanceof Bitmap) {
            view.setImageBitmap((Bitmap) resource);
        } else if (resource instanceof Drawable || resource == null) {
            // Null clears the view; a resource that is neither a Bitmap nor a Drawable leaves the
            // view unchanged.
            view.setImageDrawable((Drawable) resource);
        }
    }
}
