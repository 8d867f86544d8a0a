/*
 * Crops a bitmap to a filled circle for Glide. Glide first center-crops the source to the
 * requested output size, then the square middle of that result is painted as a circle onto an
 * ARGB_8888 bitmap, taken from Glide's pool when one is available.
 */
package com.ixriza.sdk.component.imageloader.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * 圆形ImageView的转换处理工具类
 */
public class CircleCropTransformation extends BitmapTransformation {

    /**
     * The context is ignored; nothing is stored.
     */
    public CircleCropTransformation(Context context){
    }


    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The center crop runs first, so the bitmap reaching cropToCircle already has the output
        // size.
        return cropToCircle(pool,TransformationUtils.centerCrop(pool,toTransform,outWidth,outHeight));
    }

    /**
     * 圆形裁剪主核心实现代码
     */
    private Bitmap cropToCircle(BitmapPool pool, Bitmap source){
           if(source == null){
               return null;
           }
           // The side of the square is the shorter side. For a 200x100 source, size is 100, x is
           // 50 and y is 0, so the middle 100x100 square is used.
           int size = Math.min(source.getWidth(),source.getHeight());

           int x = (source.getWidth() - size) / 2;
           int y = (source.getHeight() - size) / 2;

           // The pool may have no bitmap of this size and config, and then a new one is created.
           Bitmap bitmap = pool.get(size, size, Bitmap.Config.ARGB_8888);
           if(bitmap == null){
               bitmap = Bitmap.createBitmap(size,size,Bitmap.Config.ARGB_8888);
           }
           Bitmap clicpBitmap = Bitmap.createBitmap(source,x,y,size,size);

           Canvas canvas = new Canvas(bitmap);
           Paint p = new Paint();
           // CLAMP mode is used, but the circle never goes past the square's edge, so nothing is
           // repeated.
           BitmapShader shader = new BitmapShader(clicpBitmap,Shader.TileMode.CLAMP,Shader.TileMode.CLAMP);
           p.setShader(shader);
           p.setAntiAlias(true);
           float r = size /2f;
           // The circle fills the whole square, with centre and radius both size/2. Only the
           // pixels inside it are painted.
           canvas.drawCircle(r,r,r,p);
           return bitmap;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}
