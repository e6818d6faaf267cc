/*
 * Paints a solid swatch of one parsed color over the canvas and outlines its bounds by state: a
 * thin black border for UP, a thicker orange one for DOWN or FOCUSED, and none for other values.
 * The three Paint objects are static, so every instance shares them along with the alpha that each
 * draw applies.
 */
package com.fenverix.android.avatardiy;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class ColorPickerDrawable extends Drawable{
   

    public static final int UP = 1;
    public static final int DOWN = 2;
    public static final int FOCUSED = 3;
    
    private static final int STOCK_WIDTH_UP = 2;
    private static final int STOCK_WIDTH_FOCUSED = 6;
    
    private int state;
    private int color;
    
    private static Paint upPaint;   
    private static Paint focusedPaint;
    private static Paint bodyPaint;
    
    private int alpha;
    
    /**
     * color must be a string that Color.parseColor accepts, or the constructor throws. Stroke
     * widths take the scale of the first construction after class load or clear(); while the
     * paints exist, later scale arguments have no effect.
     */
    public ColorPickerDrawable(String color, int state, float scale){
        this.color = Color.parseColor(color);
        this.state = state;
        if(upPaint==null){
            upPaint = new Paint();
            upPaint.setColor(Color.BLACK);
            upPaint.setStyle(Paint.Style.STROKE);
            upPaint.setStrokeWidth(STOCK_WIDTH_UP * scale);
        }
        
        if(focusedPaint==null){
            focusedPaint = new Paint();
            focusedPaint.setColor(Color.parseColor("#ffae00"));
            focusedPaint.setStyle(Paint.Style.STROKE);
            focusedPaint.setStrokeWidth(STOCK_WIDTH_FOCUSED * scale);
        }
        if(bodyPaint==null){
            bodyPaint = new Paint();
        }
    }
    
    @Override
    public void draw(Canvas canvas) {
        // The shared paints are re-tinted on every draw because another instance may have changed
        // them. alpha starts at 0, so everything is drawn transparent until setAlpha runs.
        bodyPaint.setColor(color);
        bodyPaint.setAlpha(alpha);
        upPaint.setAlpha(alpha);
        focusedPaint.setAlpha(alpha);
        canvas.drawPaint(bodyPaint);
        
        if(state==UP){
            canvas.drawRect(this.getBounds(), upPaint);
        }
        else if(state==DOWN || state==FOCUSED){
            canvas.drawRect(this.getBounds(), focusedPaint);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void setAlpha(int a) {
        Log.d("Main","here alpha is: "+a);
        alpha = a;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }
    
    public static final void clear(){
        upPaint = null;
        focusedPaint = null;
    }
}
