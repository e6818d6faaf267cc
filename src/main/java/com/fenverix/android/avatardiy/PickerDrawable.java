/*
 * Picks a cell size in dp from whether the cell shows hair and whether the screen is taller than
 * 480 pixels, then multiplies it by display density for the background, content and pressed-image
 * bounds. draw layers the shared gradient, the pressed image for DOWN, the content transformed by
 * doScale, a 'none' mark on the first cell of six listed categories, and then the state border.
 * All Paint objects are static and built only when null, so the first instance fixes their stroke
 * widths and gradient.
 */
package com.fenverix.android.avatardiy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws one picker cell: a gradient background, the part preview zoomed for its category, and a
 * border chosen by state (ColorPickerDrawable.UP, DOWN or FOCUSED).
 */
public class PickerDrawable extends Drawable{
    private int state;
    /**
     * The four branches in the constructor cover every combination, so size is always 80, 100, 48
     * or 64 afterwards.
     */
    private int size = 0;
    
    private Drawable downBgDrawable;
    private Drawable content;
    
    private static String outBorderColor = "#8d98ac";
    private static String borderFocusedColor = "#ffae00";
    private static String borderUpColor = "#8d98ac";
    
    private static String fromColor = "#e5e8ef";
    private static String toColor = "#d1d4db";
    
    private static Paint outBorderPaint;
    private static Paint borderFocusedPaint;
    private static Paint borderUpPaint;
    private static Paint borderUpPaint2;
    private static Paint cellBgPaint;
    
    private static final int FORCUS_BORDER_WIDTH = 3;
    private static final int BORDER_WIDTH = 1;
    
    private Context ctx;
    
    private float scale = 1;
    private boolean isFirst,isLast;
    
    private String cateName;
  
    public PickerDrawable(Context ctx, Drawable content,
            int state, boolean isHair, boolean isFirst, boolean isLast, String cateName){
        this.ctx = ctx;
        this.content = content;
        this.state = state;
        this.isFirst = isFirst;
        this.isLast = isLast;
        boolean isHdpi = false;
        // The test uses pixel height alone: a screen 480 pixels tall counts as not hdpi, and one
        // 481 or taller counts as hdpi.
        if(ctx.getResources().getDisplayMetrics().heightPixels > 480){
        	isHdpi = true;
        }
        if(isHair && !isHdpi){
        	size = 80;
        }else if(isHair && isHdpi){
        	size = 100;
        }else if(!isHair && !isHdpi){
        	size = 48;
        }else if(!isHair && isHdpi){
        	size = 64;
        }
        scale = ctx.getResources().getDisplayMetrics().density;
        
        this.downBgDrawable = ctx.getResources().getDrawable(R.drawable.element_down);
        this.cateName = cateName;
        if(borderFocusedPaint==null){
            borderFocusedPaint = new Paint();
            borderFocusedPaint.setColor(Color.parseColor(borderFocusedColor));
            borderFocusedPaint.setStyle(Paint.Style.STROKE);
            borderFocusedPaint.setStrokeWidth(FORCUS_BORDER_WIDTH * 2 * scale);
        }
        if(borderUpPaint==null){
            borderUpPaint = new Paint();
            borderUpPaint.setColor(Color.parseColor(borderUpColor));
            borderUpPaint.setStyle(Paint.Style.STROKE);
            borderUpPaint.setStrokeWidth(BORDER_WIDTH * scale * 2);
        }
        if(borderUpPaint2==null){
            borderUpPaint2 = new Paint();
            borderUpPaint2.setColor(Color.WHITE);
            borderUpPaint2.setStyle(Paint.Style.STROKE);
            borderUpPaint2.setStrokeWidth(BORDER_WIDTH * scale);
        }
        if(outBorderPaint==null){
            outBorderPaint = new Paint();
            outBorderPaint.setColor(Color.parseColor(outBorderColor));
            outBorderPaint.setStyle(Paint.Style.STROKE);
            outBorderPaint.setStrokeWidth(BORDER_WIDTH * scale * 2);
        }
        if(cellBgPaint==null){
            cellBgPaint = new Paint();
            // The gradient runs vertically from 1 to size-1 dp, using the first instance's size
            // and density; CLAMP extends the end colors past that span, and later instances with
            // other sizes reuse it.
            Shader shader = new LinearGradient(1 * scale, 1 * scale, 
                    1 * scale, (size-1) * scale, Color.parseColor(fromColor), Color.parseColor(toColor),
                    Shader.TileMode.CLAMP);
            cellBgPaint.setShader(shader);
            cellBgPaint.setStyle(Paint.Style.FILL);
        }
        
    }

    public PickerDrawable(Context ctx, Drawable content,
            int state, boolean isFirst, boolean isLast){
            // Builds a non-hair cell with an empty category name, so size is 48 or 64, and neither
            // doScale nor the 'none' mark applies.
            this(ctx, content, state, false, isFirst,isLast,"");
        }

    @Override
    public void draw(Canvas canvas) {
    	// drawPaint covers the whole clip, not just the bounds.
    	canvas.drawPaint(cellBgPaint);
    	// Adding 0.5 before the int cast rounds to the nearest pixel. At density 1.5 and size 64,
    	// start is (int)2.0 = 2 and end is (int)95.0 = 95, which leaves a one-dp margin on each
    	// side.
    	int start = (int)(1 * scale + 0.5f);
    	int end = (int)((size - 1) * scale + 0.5f);
        if(state==ColorPickerDrawable.DOWN){
        	// The pressed image covers the full cell, size*scale rounded, for example 96 pixels
        	// for 64 dp at density 1.5.
        	downBgDrawable.setBounds(0, 0,(int)(size * scale + 0.5f),(int)(size * scale + 0.5f));
            downBgDrawable.draw(canvas);
        }
        content.setBounds(start, start,
        		end, end);
        // save/restore keep the zoom from doScale off the 'none' mark and border drawn later.
        canvas.save();
        doScale(canvas);
        content.draw(canvas);
        canvas.restore();
        if((cateName.equals("hair") || cateName.equals("glasses") || cateName.equals("mustache") ||
        		cateName.equals("tattoo") || cateName.equals("earring") || cateName.equals("cap")) && isFirst){
        	Drawable none = ctx.getResources().getDrawable(R.drawable.none);
        	none.setBounds(start, start,
            		end, end);
        	none.draw(canvas);
        }
        
        Rect r = this.getBounds();
        if(state==ColorPickerDrawable.UP){
        	// UP draws a gray left edge with a white line one dp inside it, gray top and bottom
        	// edges, and outer left and right edges only on the first and last cells.
        	// outBorderPaint and borderUpPaint share the same color and width.
        	canvas.drawLine(r.left, r.top, r.left, r.bottom, borderUpPaint);
        	canvas.drawLine(r.left + 1 * scale, r.top, r.left + 1 * scale, r.bottom, borderUpPaint2);
        	if(isFirst)
        		canvas.drawLine(r.left, r.top, r.left, r.bottom, outBorderPaint);
        	if(isLast)
        		canvas.drawLine(r.right, r.top, r.right, r.bottom, outBorderPaint);
        	canvas.drawLine(r.left, r.top, r.right, r.top, outBorderPaint);
        	canvas.drawLine(r.left, r.bottom, r.right, r.bottom, outBorderPaint);
        }
        else if(state==ColorPickerDrawable.FOCUSED){
        	// The 6*scale stroke is centred on the bounds, so half of it falls outside them. DOWN
        	// draws no border here.
        	canvas.drawRect(this.getBounds(), borderFocusedPaint);
        }
    }

    // Zooms or shifts the preview so the category's part fills the cell.
    private void doScale(Canvas canvas) {
    	// canvas.scale with a pivot keeps the pivot fixed, so a pivot below the center brings a
    	// lower part of the preview to the middle. For nose, the source point drawn at the cell
    	// center lies 20 - 20/3 ≈ 13.3 dp below the content center.
    	if(cateName.equals("eyebrow")){
    		canvas.scale(2.0f, 2.0f, content.getBounds().centerX(), content.getBounds().centerY());
    	}else if(cateName.equals("eye")){
    		canvas.scale(2.0f, 2.0f, content.getBounds().centerX(), content.getBounds().centerY() 
    				+ 13 * scale);
    	}else if(cateName.equals("nose")){
    		canvas.scale(3.0f, 3.0f, content.getBounds().centerX(), content.getBounds().centerY()
    				+ 20 * scale);
    	}else if(cateName.equals("mouth")){
    		canvas.scale(3.0f, 3.0f, content.getBounds().centerX(), content.getBounds().centerY()
    				+ 35 * scale);
    	}else if(cateName.equals("glasses")){
    		canvas.scale(1.5f, 1.5f, content.getBounds().centerX(), content.getBounds().centerY());
    	}else if(cateName.equals("mustache")){
    		canvas.scale(1.5f, 1.5f, content.getBounds().centerX(), content.getBounds().centerY() + 50 * scale);
    	}else if(cateName.equals("tattoo")){
    		canvas.scale(1.7f, 1.7f, content.getBounds().centerX(), content.getBounds().centerY() 
    				+ 15 * scale);
    	}else if(cateName.equals("earring")){
    		// Earring and cap only shift the preview, up 20 dp or down 18 dp, without zooming.
    		canvas.translate(0, -20 * scale);
    	}else if(cateName.equals("cap")){
    		canvas.translate(0, 18 * scale);
    	}
	}

	@Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

}
