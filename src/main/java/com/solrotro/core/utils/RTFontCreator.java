/*
 * Renders a string into an 8-bit alpha mask, drawn with a white anti-aliased default-typeface
 * paint, and returns it as a byte array that starts with its width and height. A companion method
 * reports the same width and height without drawing. getTextMouldPixels caches its paint in
 * instance fields and rebuilds it only when the derived size changes, so one instance reused for
 * equal sizes builds the paint once.
 */
package com.solrotro.core.utils;

import static android.graphics.Bitmap.Config.ALPHA_8;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RTFontCreator {
	private float baselineY = 0,originX = 0;
	private Paint textPaint = null;
	private float textSize = 30f;
	/**
	 * The mode is compared with character codes: '2' aligns right, '3' centers, and anything else,
	 * including the '1' passed within this class, keeps left alignment.
	 */
	private static Paint createPaint(String text, float size, int mode) {
		TextPaint textPaint = new TextPaint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(size);
		textPaint.setAntiAlias(true);
		textPaint.setFilterBitmap(true);
		textPaint.setTypeface( Typeface.DEFAULT);
		Align align = Paint.Align.LEFT;
		switch (mode) {
		case '2':
			align = Align.RIGHT;
			break;
		case '3':
			align = Align.CENTER;
			break;
		default:
			break;
		}

		textPaint.setTextAlign(align);
		return textPaint;
	}
    public  static float getFontlength(Paint paint, String str) {
        return paint.measureText(str);
    }

    /**
     * @return height of one line of text
     */
    public static float textHeight(Paint paint, int fontCount) {
        FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative above the baseline, so the difference is the full positive line
        // height.
        return fm.descent  - fm.ascent;
    }

	public byte[] getTextMouldPixels(String text,float size){
		try{
			// Scaled density times size, then minus 4: for density 2 and size 20 this gives 36
			// pixels. getTextPixelLength uses the same formula, so the two methods agree.
			float displaySize = Resources.getSystem().getDisplayMetrics().scaledDensity * size-4;
			float descent = -27.832031f;
			// The paint is built on the first call and again whenever the size changes.
			if(textPaint==null||textSize!=displaySize){
				textSize = displaySize;
				textPaint = createPaint(null,displaySize,'1');
				originX = 1.0f;
			}
			try{
				FontMetrics fontMetrics = textPaint.getFontMetrics();
				descent = fontMetrics.descent;
                // The variable ends up holding the ascent, so baselineY below becomes minus the
                // ascent and the tallest glyphs start at row 0. The constant above stays only if
                // the metrics call throws.
                descent = fontMetrics.ascent;
			}catch(Exception e){

			}
			FontMetrics fontMetrics = textPaint.getFontMetrics();
			int width = (int)textPaint.measureText(text); //计算宽度
            int height = (int)(fontMetrics.descent - fontMetrics.ascent); //计算高度
			baselineY = -descent;
			// Width and height are truncated. An empty string gives width 0, which makes
			// createBitmap throw and the method return null.
			Bitmap bitmap = Bitmap.createBitmap(width, height, ALPHA_8);
			Canvas canvas = new Canvas(bitmap);
			int frameLength = width*height;
			// ALPHA_8 stores one byte per pixel, so width times height bytes hold the frame.
			byte[] buffer = new byte[frameLength];
			// Eight extra bytes in front carry width and height as two ints in native byte order;
			// 100 by 40 pixels gives 4008 bytes.
			byte[] returnByte = new byte[frameLength+8];
			ByteBuffer frameBuffer = ByteBuffer.wrap(buffer);
			ByteBuffer returnBuffer = ByteBuffer.wrap(returnByte);
			frameBuffer.order(ByteOrder.nativeOrder());
			returnBuffer.order(ByteOrder.nativeOrder());
			canvas.drawText(text, originX,baselineY, textPaint);
			bitmap.copyPixelsToBuffer(frameBuffer);
			System.arraycopy(buffer, 0, returnByte, 8, buffer.length);
			((Buffer) returnBuffer).position(0);
			returnBuffer.putInt(width);
			returnBuffer.putInt(height);
			// recycle frees the bitmap's pixel memory at once, since only the copied bytes are
			// returned.
			bitmap.recycle();
			return returnByte;
		}catch(OutOfMemoryError e){
			return null;
		}catch(Exception e){
			return null;
		}
	}
	public int[] getTextPixelLength(String text,float size){
		float displaySize = Resources.getSystem().getDisplayMetrics().scaledDensity * size-4;
		// A new paint is built on each call; the cached one is left untouched.
		Paint paint = createPaint(null,displaySize,'1');
		try{
			FontMetrics fontMetrics = paint.getFontMetrics();
			// Returns {width, height} with the same truncation as the header that
			// getTextMouldPixels writes.
			return new int[]{(int)paint.measureText(text),(int)(-fontMetrics.ascent+fontMetrics.descent)};
		}catch(Exception e){

		}
		return null;
	}
}
