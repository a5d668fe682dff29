/*
 * Turns one or two ARGB_8888 bitmaps into raw pixel byte arrays for a map label, together with
 * their sizes, anchors and a key. Each constructor sizes a byte array as
 * width*height*(rowBytes/width), wraps it in a native-order ByteBuffer and lets
 * Bitmap.copyPixelsToBuffer fill it. The two-bitmap constructor also stores a selected image with
 * its own size and anchor. The one-bitmap constructor leaves those fields null or zero.
 */
package com.solrotro.core.define;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RTMapLabel extends RTOverlayInner{
	
	/**
	 * Filled only by the constructor that takes a selected image; otherwise it stays null, and so
	 * does mSelectAnchorPoint.
	 */
	public byte[] mSelectImagePixels = null;
	public byte[] mImagePixels = null;
	public String mImageKey = "";		//图片唯一身份
	public int mWidth = 0;
	public int mHeight = 0;
	public int mSelect_Width = 0;		//选中图片宽度
	public int mSelect_Height = 0;		//选中图片高度
	
	public RTMapPointF mPosition;
	public RTMapPointF mAnchorPoint;
	public RTMapPointF mSelectAnchorPoint;
	
	/**
	 * 构造标注
	 * @param img 图片
	 * @param selectedImg 被选中图片
	 * @param imgkey 图片唯一身份
	 * @param position 图片位置
	 * @param anchorPoint 锚点位置（0,0-1,1）
	 * @param selectedAnchorPoint 被选中锚点位置（0,0-1,1,）
	 */
	public RTMapLabel(Bitmap img, Bitmap selectedImg, String imgkey,
			RTMapPointF position, RTMapPointF anchorPoint, RTMapPointF selectedAnchorPoint) 
	{
		// The check only writes an error log and does not stop construction. A null bitmap then
		// reaches getWidth() below and throws NullPointerException.
		if(selectedImg == null || img == null || 
		  (selectedImg.getConfig() != Bitmap.Config.ARGB_8888) || 
		  (img.getConfig() != Bitmap.Config.ARGB_8888))
		{
			try 
			{    
	            // Throwing and catching at once gives the log entry a stack trace that shows where
	            // the label was built.
	            throw new Exception();    
	        }
			catch (Exception e) 
	        {    
	            Log.e("RTMap", "Exception: Error: label bitmap is not ARGB_8888 or null!", e);    
	        }    
		}
		
		mImageKey = imgkey;
		
		int width = img.getWidth();
		int height = img.getHeight();
		int rowBytes = img.getRowBytes();
		// rowBytes/width gives bytes per pixel. For example, a 10x20 bitmap with rowBytes 40 gives
		// 4 bytes per pixel and an 800-byte array. copyPixelsToBuffer throws if the buffer is
		// smaller than the bitmap's pixel data.
		byte[] dst = new byte[width*height*(rowBytes/width)];
		
		ByteBuffer dstBuf = ByteBuffer.wrap(dst);
		// Native order keeps the copied bytes in the same layout the platform uses for the
		// bitmap's pixels.
		dstBuf.order(ByteOrder.nativeOrder());
		img.copyPixelsToBuffer(dstBuf);
		
		mImagePixels = dst;
		
		mWidth = width;
		mHeight = height;
		
		mPosition = position;
		mAnchorPoint = anchorPoint;
		
		// The selected bitmap goes through the same sizing and copy as the main one, and its width
		// and height are stored separately.
		int selectWidth = selectedImg.getWidth();
		int selectHeight = selectedImg.getHeight();
		int selectRowBytes = selectedImg.getRowBytes();
		byte[] selectDst = new byte[selectWidth*selectHeight*(selectRowBytes/selectWidth)];
		
		ByteBuffer selectDstBuf = ByteBuffer.wrap(selectDst);
		selectDstBuf.order(ByteOrder.nativeOrder());
		selectedImg.copyPixelsToBuffer(selectDstBuf);
		
		mSelectImagePixels = selectDst;
		
		mSelect_Width = selectWidth;
		mSelect_Height = selectHeight;
		
		mSelectAnchorPoint = selectedAnchorPoint;
	}
	
	/**
	 * 构造标注（无选中图片）
	 * @param img 图片
	 * @param imgkey 图片唯一身份
	 * @param position 图片位置
	 * @param anchorPoint 锚点位置
	 */
	public RTMapLabel(Bitmap img, String imgkey, RTMapPointF position, RTMapPointF anchorPoint) 
	{
		if((img == null) || (img.getConfig() != Bitmap.Config.ARGB_8888))
		{
			try 
			{    
	            throw new Exception();    
	        }
			catch (Exception e) 
	        {    
	            Log.e("RTMap", "Exception: Error: label bitmap is not ARGB_8888 or null!", e);    
	        }    
		}
		
		int width = img.getWidth();
		int height = img.getHeight();
		int rowBytes = img.getRowBytes();
		// Bytes per pixel, taken from the row stride by integer division.
		int readableRowBytes = rowBytes/width;
		
		byte[] dst = new byte[width*height*readableRowBytes];
		
		ByteBuffer dstBuf = ByteBuffer.wrap(dst);
		dstBuf.order(ByteOrder.nativeOrder());
		img.copyPixelsToBuffer(dstBuf);
		
		mImagePixels = dst;
		
		mImageKey = imgkey;
		mWidth = width;
		mHeight = height;
		
		mPosition = position;
		mAnchorPoint = anchorPoint;
	}

	

}
