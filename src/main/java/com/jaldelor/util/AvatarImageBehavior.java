/*
 * Moves and resizes a CircleImageView inside a CoordinatorLayout as a Toolbar dependency moves. On
 * each onDependentViewChanged callback, captureLayoutValues records start and end geometry once, then the toolbar's Y
 * divided by the distance from startY to the status bar height gives a ratio. That ratio linearly
 * places the image centre and size between its captured layout position and a small final size
 * beside the toolbar's content inset.
 */
package com.jaldelor.util;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;

import com.jaldelor.R;
import com.jaldelor.views.CircleImageView;

public class AvatarImageBehavior extends CoordinatorLayout.Behavior<CircleImageView>  {

    private final Context context;

    private float imageWidth;

    private int startHeight;

    private int finalWidth;

    private int endY;

    private int endHalfHeight;

    private int startX;

    private int startInset;

    private float startY;

    public AvatarImageBehavior(Context context, AttributeSet attrs) {
        this.context = context;
        initDimensions();

        final float toolbarHeight = context.getResources().getDimension(R.dimen.spacing_normal);
    }

    private void initImageWidth() {
        imageWidth = context.getResources().getDimension(R.dimen.image_width);
    }

    private void initDimensions() {
        initImageWidth();
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, CircleImageView child, View dependency) {
        // Only Toolbar dependencies drive this behaviour.
        return dependency instanceof Toolbar;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, CircleImageView child, View dependency) {
        //move and shrink the CircleImageView according to the position of the toolbar
        captureLayoutValues(child, dependency);

        //everything here is based on the vertical translation between start y and end y
        int totalTranslationY = (int) (startY - getStatusBarHeight());
        // At ratio 1 the image sits at its captured centre with size startHeight; at ratio 0, when
        // the toolbar's Y is 0, its centre moves to x startInset, y endHalfHeight and its size to
        // finalWidth.
        float trnalationRatio = dependency.getY() / totalTranslationY;
        // child.getHeight() is the current height, so adding half of it here and subtracting from
        // endY below yields the top edge for a centred image.
        float trnaslatedRadiiY = (endY - endHalfHeight) * (1 - trnalationRatio) + (child.getHeight() / 2);
        float trnaslatedRadiiX = (startX - startInset) * (1 - trnalationRatio) + (child.getWidth() / 2);
        // Example: startHeight 200 and finalWidth 40 at ratio 0.5 give translatedWidth 80, so
        // width and height become 120.
        float translatedWidth = (startHeight - finalWidth) * (1 - trnalationRatio);

        //reduce the image size while keeping it aligned with the computed centre
        child.setY(endY - trnaslatedRadiiY);
        child.setX(startX - trnaslatedRadiiX);

        //now set the new selected size to the image view
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        // Width and height get the same value, keeping the image square.
        layoutParams.width = (int) (startHeight - translatedWidth);
        layoutParams.height = (int) (startHeight - translatedWidth);
        child.setLayoutParams(layoutParams);

        return true;
    }

    /**
     * Caprture some layout values to be used when calculating new layout parameters
     */
    private void captureLayoutValues(CircleImageView child, View dependency) {
        // Each value is captured only while still zero, so the first call fixes it; a value that
        // really is zero is read again on every call.
        if(endY == 0) {
            endY = (int) (child.getY() + (child.getHeight() / 2));
        }

        if(endHalfHeight == 0) {
            endHalfHeight = dependency.getHeight() / 2;
        }

        if(startHeight == 0) {
            startHeight = child.getHeight();
        }

        if(finalWidth == 0) {
            finalWidth = context.getResources().getDimensionPixelOffset(R.dimen.image_final_width);
        }

        if(startX == 0) {
            startX = (int) (child.getX() + (child.getWidth() / 2));
        }

        if(startInset == 0) {
            // Uses finalWidth, so it must follow that capture; the shrunken image's centre lands
            // half its width past the material content inset.
            startInset = context.getResources().getDimensionPixelOffset(R.dimen.abc_action_bar_content_inset_material) + (finalWidth / 2);
        }

        if(startY == 0) {
            startY = (dependency.getY() + (dependency.getHeight() / 2));
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up Android's status_bar_height dimension by name; returns 0 when the platform does
        // not define it.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
