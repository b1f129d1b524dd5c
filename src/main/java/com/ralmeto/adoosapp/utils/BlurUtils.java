/*
 * Blurs a bitmap with RenderScript's built-in blur on API 17 and later, and returns the input
 * unchanged on older versions.
 */
package com.ralmeto.adoosapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BlurUtils {

    public static Bitmap blurRenderScript(Context context, Bitmap smallBitmap, int radius) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            try {
                // The U8_4 blur element needs four bytes per pixel, so the pixels are copied into
                // ARGB_8888 first. If the copy fails, the error is printed and the original bitmap
                // is used.
                smallBitmap = RGB565toARGB888(smallBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Bitmap bitmap = Bitmap.createBitmap(
                    smallBitmap.getWidth(), smallBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);

            RenderScript renderScript = RenderScript.create(context);

            Allocation blurInput = Allocation.createFromBitmap(renderScript, smallBitmap);
            Allocation blurOutput = Allocation.createFromBitmap(renderScript, bitmap);

            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript,
                    Element.U8_4(renderScript));
            blur.setInput(blurInput);
            // ScriptIntrinsicBlur accepts a radius only in the range (0, 25] and throws for
            // anything else.
            blur.setRadius(radius);
            blur.forEach(blurOutput);

            blurOutput.copyTo(bitmap);

            // A new RenderScript context is created on each call, so it is destroyed here before
            // returning.
            renderScript.destroy();
            return bitmap;
        }else{
            return smallBitmap;
        }
    }

    private static Bitmap RGB565toARGB888(Bitmap img) {
        int numPixels = img.getWidth() * img.getHeight();
        int[] pixels = new int[numPixels];

        // getPixels returns packed ARGB ints whatever the source config, so writing them into an
        // ARGB_8888 bitmap converts the format.
        img.getPixels(pixels, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());

        Bitmap result = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);

        result.setPixels(pixels, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());

        return result;
    }
}
