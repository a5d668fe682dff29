/*
 * Draws behind a RelativeLayout's children a filled rounded rectangle with a drop shadow and a
 * triangular arrow on one edge. The children are inset by the same padding. The constructor reads
 * styled attributes into the static style fields, sets up a shadow paint and a fill paint copied
 * from it, and builds the arrow shape once. Each onDraw rebuilds the outline for the current
 * canvas size, places the arrow with computeArrowMatrix and paints the outline twice. Because the
 * style fields are static, values read or set by one instance are seen by every instance.
 */
package com.veltara.mapkit.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.veltara.mapkit.Styleable;

/**
 * A RelativeLayout drawn as a rounded bubble with a shadow and an arrow on one side.
 */
public class BubbleRelativeLayout extends RelativeLayout {
	// the width of the window border
	public static float strokeWidth = 2;

	// the radius of the corner's rounded rectangle
	public static float cornerRadius = 8;

	// the size of the border around the window
	public static int padding = 30;

	// half of the base of the arrow which points to the anchor point
	public static int halfBaseOfLeg = 30;

	// the color to fill the bubble with
	public static int fillColor = Color.argb(255, 255, 255, 255);

	// the color of the shadows
	public static int shadowColor = Color.argb(100, 0, 0, 0);

	public enum Direction {
		TOP, LEFT, RIGHT, BOTTOM, NONE
	}
	
	private Paint fillPaint = null;
	private final Path bubblePath = new Path();
	private final Path arrowPath = new Path();
	private final Paint shadowPaint = new Paint(Paint.DITHER_FLAG);
	// the minimum offset of the arrow from the edge of the bubble
	private float arrowOffset = 3f / 4f;
	private Direction arrowDirection = Direction.BOTTOM;

	public BubbleRelativeLayout(Context context) {
		this(context, null);
	}

	public BubbleRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BubbleRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(context, attrs);
	}

	private Matrix computeArrowMatrix(float canvasWidth, float canvasHeight) {
		final float rawDy = canvasHeight / 2;
		// With arrowOffset at 3/4, any width of at least 1.5 px gives the center. For a width of
		// 200, max(0.75, 100) is 100 and min(100, 100) is 100; dy is worked out the same way from
		// the height.
		final float dx = Math.min(Math.max(arrowOffset, canvasWidth / 2), canvasWidth - canvasWidth / 2);
		final float dy = Math.min(Math.max(arrowOffset, rawDy), canvasHeight - rawDy);

		// transform
		float tx = 0f;
		float ty = 0f;
		final Matrix tMatrix = new Matrix();

		// The arrow shape has its tip at the origin and its base toward positive x. Each case
		// rotates it about the origin to face outward, then the translation puts the tip on the
		// middle of the chosen edge. Example: BOTTOM on a 200 by 100 canvas rotates by 270, which
		// moves the base to y = -1.5*padding, and the tip lands at (100, 100).
		switch (arrowDirection) {
		case TOP:
			tx = dx;
			ty = 0;
			tMatrix.postRotate(90);
			break;
		case LEFT:
			tx = 0f;
			ty = dy;
			break;
		case RIGHT:
			tx = canvasWidth;
			ty = dy;
			tMatrix.postRotate(180);
			break;
		case BOTTOM:
			tx = dx;
			ty = canvasHeight;
			tMatrix.postRotate(270);
			break;
		// NONE ends up here and is placed the same way as LEFT.
		default:
			tx = 0f;
			ty = dy;
			break;
		}
		tMatrix.postTranslate(tx, ty);
		return tMatrix;
	}

	private void buildArrowPath() {
		// The base sits at x = 1.5*padding, so with padding 30 its corners are (45, -20) and (45,
		// 20). The base reaches past the rounded rectangle's edge at padding, so the two shapes
		// join.
		arrowPath.moveTo(0f, 0f);
		arrowPath.lineTo(1.5f * padding, -padding / 1.5f);
		arrowPath.lineTo(1.5f * padding, padding / 1.5f);
		arrowPath.close();
	}

	private void applyAttributes(Context context, AttributeSet attrs) {
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (null != attrs) {
			final TypedArray ta = context.obtainStyledAttributes(attrs, Styleable.bubble);
			try {
				// A missing attribute keeps the current static value as its default.
				padding = ta.getDimensionPixelSize(Styleable.bubble_rtmapPadding, padding);
				shadowColor = ta.getInt(Styleable.bubble_rtmapShadowColor, shadowColor);
				fillColor = ta.getInt(Styleable.bubble_rtmapFillColor, fillColor);
				halfBaseOfLeg = ta.getDimensionPixelSize(Styleable.bubble_rtmapHalfBaseOfLeg, halfBaseOfLeg);
				strokeWidth = ta.getFloat(Styleable.bubble_rtmapStrokeWidth, strokeWidth);
				cornerRadius = ta.getFloat(Styleable.bubble_rtmapCornerRadius, cornerRadius);
			} finally {
				if (null != ta) {
					ta.recycle();
				}
			}
		}
		shadowPaint.setColor(shadowColor);
		shadowPaint.setStyle(Paint.Style.FILL);
		shadowPaint.setStrokeCap(Paint.Cap.BUTT);
		shadowPaint.setAntiAlias(true);
		shadowPaint.setStrokeWidth(strokeWidth);
		shadowPaint.setStrokeJoin(Paint.Join.MITER);
		// The corner effect rounds the arrow's corners as well as the rectangle's, since both are
		// added to one path.
		shadowPaint.setPathEffect(new CornerPathEffect(cornerRadius));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// A software layer is set so the shadow layer on shadowPaint is rendered for paths and
			// not only for text on hardware-accelerated canvases.
			setLayerType(View.LAYER_TYPE_SOFTWARE, shadowPaint);
		}
		// The copy is made before setShadowLayer below, so the fill paint has no shadow and only
		// the first pass casts one.
		fillPaint = new Paint(shadowPaint);
		fillPaint.setColor(fillColor);
		// Both gradient colors are fillColor, so the shader paints a solid fill. The shader
		// overrides the paint color, which is why setFillColor rebuilds it.
		fillPaint.setShader(new LinearGradient(100, 0, 100, 200, fillColor, fillColor, android.graphics.Shader.TileMode.CLAMP));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, fillPaint);
		}
		shadowPaint.setShadowLayer(2, 2, 5, shadowColor);
		buildArrowPath();
		// Children are inset by the same padding the rounded rectangle uses, which keeps them
		// inside the bubble.
		setPadding(padding, padding, padding, padding);
		// A view group skips onDraw unless told otherwise (or given a background).
		setWillNotDraw(false);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final float canvasWidth = canvas.getWidth();
		final float canvasHeight = canvas.getHeight();
		// build bubble path
		bubblePath.rewind();
		// The outline is rebuilt on every draw because the canvas size can change; the rewind
		// above clears the path but keeps its storage.
		bubblePath.addRoundRect(new RectF(padding, padding, canvasWidth - padding, canvasHeight - padding), cornerRadius,
				cornerRadius, Path.Direction.CW);
		// build arrow path
		bubblePath.addPath(arrowPath, computeArrowMatrix(canvasWidth, canvasHeight));
		// The first pass draws the whole outline in the shadow color with its shadow layer.
		canvas.drawPath(bubblePath, shadowPaint);
		// The fill pass is shrunk about the center by strokeWidth on each axis, so a rim of the
		// first pass shows as a border. Example: width 200 with stroke 2 gives a scale of 0.99,
		// which is one pixel on each side.
		canvas.scale((canvasWidth - strokeWidth) / canvasWidth, (canvasHeight - strokeWidth) / canvasHeight, canvasWidth / 2f,
				canvasHeight / 2f);
		canvas.drawPath(bubblePath, fillPaint);
	}

	public void setFillColor(int fillColor) {
		// This writes the static field, so every instance uses the new color from its next onDraw.
		this.fillColor = fillColor;
		fillPaint.setColor(fillColor);
		fillPaint.setShader(new LinearGradient(100, 0, 100, 200, fillColor, fillColor, android.graphics.Shader.TileMode.CLAMP));
	}

}
