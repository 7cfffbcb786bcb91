/*
 * Supplies the onboarding background by loading the login drawable, shrinking it to a quarter of
 * each side, blurring it with a RenderScript intrinsic and showing it in backgroundView. If any
 * step throws, the exception message is tracked and the unblurred drawable is shown instead.
 */
package com.jaldelor.onboarding;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.jaldelor.R;
import com.jaldelor.util.AnalyticsHelper;

import java.util.HashMap;

public class Onboarding extends BaseOnboardingActivity {

    @Override
    protected void applyBlurBackground() {
        try {
            // Downscale first so the blur is cheaper and softer
            Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.login);
            // Integer division drops remainders: a 1082x1921 drawable becomes 270x480.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, originalBitmap.getWidth()/4,
                    originalBitmap.getHeight()/4, false);
            RenderScript rs = RenderScript.create(this);
            Allocation overlayAlloc = Allocation.createFromBitmap(rs, scaledBitmap);
            Allocation result = Allocation.createTyped(rs, overlayAlloc.getType());

            ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            blurScript.setRadius(10.0f);
            blurScript.setInput(overlayAlloc);
            blurScript.forEach(result);

            // The blur output is copied back into the scaled bitmap, and every RenderScript object
            // is released before that bitmap is shown.
            result.copyTo(scaledBitmap);
            blurScript.destroy();
            overlayAlloc.destroy();
            result.destroy();
            rs.destroy();
            backgroundView.setImageBitmap(scaledBitmap);
        } catch (Exception ex){
            HashMap<String, String> params = new HashMap<>();
            params.put("error", ex.getMessage());
            AnalyticsHelper.trackEventWithParams(this, R.string.GA_OnboardingBlurFailed, params);
            backgroundView.setImageResource(R.drawable.login);
        }
    }

}
