/*
 * Turns the map view's touch events into camera changes by passing each event to a platform
 * GestureDetector and to four custom recognizers for drag, scale-rotate, tilt and two-finger
 * zoom-out. Their listeners, the inner classes here, call the map view to zoom, rotate, pitch,
 * pan, fling or show the whole map, and most of them request a render after changing it. The
 * listeners share gestureMode, so a scale-rotate in progress blocks tilting and a tilt in progress
 * blocks scale-rotate. They also share maxPointerCount, which makes panning ignore a touch once
 * more than one finger has been seen.
 */
package com.solrotro.core.guesture;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.solrotro.core.RTMapView;
import com.solrotro.core.define.RTMapEnclosure;
import com.solrotro.core.define.RTMapLabel;
import com.solrotro.core.define.RTMapModel;
import com.solrotro.core.define.RTMapPointF;
import com.solrotro.core.define.RTMapPolyLine;
import com.solrotro.core.define.RTMapState;

public class RTMapGuestureRecognizer {

	public RTMapLabel testLabel = null;
	public RTMapPolyLine testLine = null;
	public RTMapEnclosure testEnclosure = null;

	// 手势识别
	private GestureDetector gestureDetector;
	private RTScaleRotateGestureRecongnizer scaleRotateRecognizer;
	private RTHoverGestureRecognizer hoverRecognizer;
	private RTMoveGestureRecognizer moveRecognizer;
	private RTZoomOutGestureRecognizer zoomOutRecognizer;

	//视觉Context
	private Context context;
	//地图视图
	private RTMapView mapView;
	//最大点数
	private int maxPointerCount = 0;
	//手势模式
	private int gestureMode = GESTURE_NONE;

	/**
	 * These values serve both as switch ids passed to mapView.getGestureEnable and as gestureMode
	 * states. Nearly every action here checks GESTURE_ALL as a master switch together with its own
	 * id.
	 */
	static final public int GESTURE_NONE = -1;
	static final public int GESTURE_ALL = 0;
	static final public int GESTURE_PAN = GESTURE_ALL + 1;
	static final public int GESTURE_ROTATE = GESTURE_ALL + 2;
	static final public int GESTURE_ZOOM = GESTURE_ALL + 3;
	static final public int GESTURE_PITCH = GESTURE_ALL + 4;
	static final public int GESTURE_SINGLETAP = GESTURE_ALL + 5;
	static final public int GESTURE_TWOFINGERETAP = GESTURE_ALL + 6;
	static final public int GESTURE_DOUBLETAP = GESTURE_ALL + 7;
	static final public int GESTURE_LONGPRESS = GESTURE_ALL + 8;

	public RTMapGuestureRecognizer(RTMapView view) {
		//保存地图视图信息
		this.mapView = view;
		context = view.getContext();

		//手势监听器
		TapListener tapListener = new TapListener();
		// One TapListener is registered both as the gesture listener and as the double-tap
		// listener, so both sets of callbacks share its fields.
		gestureDetector = new GestureDetector(context, tapListener);
		gestureDetector.setOnDoubleTapListener(tapListener);

		//缩放旋转
		scaleRotateRecognizer = new RTScaleRotateGestureRecongnizer(context,
				new ScaleRotateListener());

		//Hove手势监听
		hoverRecognizer = new RTHoverGestureRecognizer(context, view, new HoverListener());

		//拖动手势监听
		moveRecognizer = new RTMoveGestureRecognizer(context, new MoveListener());

		//ZoomOut手势监听
		zoomOutRecognizer = new RTZoomOutGestureRecognizer(context, view, new ZoomOutListener());
	}

	//处理事件
	public boolean onTouchEvent(MotionEvent event) {

		//保存最大的点数
		if (event.getPointerCount() > maxPointerCount)
			maxPointerCount = event.getPointerCount();


		//触发手势识别
		gestureDetector.onTouchEvent(event);
		// Every recognizer receives every event in this fixed order, whatever the others did with
		// it. maxPointerCount is updated before any of them runs, so a second finger is already
		// counted when the move listener sees that event.
		moveRecognizer.onTouchEvent(event); //拖动手势
		scaleRotateRecognizer.onTouchEvent(event); //缩放&&旋转手势
		hoverRecognizer.onTouchEvent(event); //倾斜事件
		zoomOutRecognizer.onTouchEvent(event);

		// The event is always reported as consumed, and the GestureDetector's own return value is
		// discarded.
		return true;
	}

	//////////////////////////系统手势////////////////////////////////////
	private class TapListener implements GestureDetector.OnDoubleTapListener,
	        GestureDetector.OnGestureListener {
		private int tapPointerCount = 0;
		private int doubleTapPointerCount = 0;
		float flingVelocity = 0;
		long lastEventTime = 0;

		@Override
		public boolean onDoubleTap(MotionEvent event) {
			// Long-press detection is switched off on the shared detector as soon as a double tap
			// is recognized.
			gestureDetector.setIsLongpressEnabled(false);

			//记录所按点数
			doubleTapPointerCount = event.getPointerCount();

			if (mapView.getGestureEnable(GESTURE_ALL)
			        && mapView.getGestureEnable(GESTURE_DOUBLETAP)) {
				// A double tap with both switches on calls zoom with 0.5 and 500.
				mapView.zoom(0.5F, 500);
			}

			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent event) {
			//保持最大的点数
			if (this.doubleTapPointerCount < event.getPointerCount())
				this.doubleTapPointerCount = event.getPointerCount();

			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			return false;
		}

		@Override
		public boolean onDown(MotionEvent event) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent event1, MotionEvent event2,float velocityX, float velocityY) {
			return true;
		}

		@Override
		public void onLongPress(MotionEvent event) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
		        float distanceX, float distanceY) {
			return false;
		}

		/**
		 * Holding one finger down long enough to show a press stops any running translation fly,
		 * and this callback does not check the gesture switches.
		 */
		@Override
		public void onShowPress(MotionEvent e) {
			if (e.getPointerCount() == 1)
				mapView.stopTranslationFly();
		}

		/**
		 * Only a single-pointer tap, with both the single-tap and master switches on, picks the
		 * model at the tap's screen coordinates.
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			//如果是单点
			if (event.getPointerCount() == 1
			        && mapView.getGestureEnable(GESTURE_SINGLETAP)
			        && mapView.getGestureEnable(GESTURE_ALL)) {
				//选取
				RTMapModel model = mapView.pickup(event.getX(), event.getY());

				if (model != null) {
					model.mName.equals("\u5730\u9762");
				}
			}

			return false;
		}

	}

	//////////////////////////手势事件////////////////////////////////////

	/**
	 * 缩小手势，显示全图。
	 */
	private class ZoomOutListener extends
			RTZoomOutGestureRecognizer.SimpleOnZoomOutGestureListener {

		@Override
		public void onZoomOut(RTZoomOutGestureRecognizer detector) {
			// overallView runs only if both focus components are within 10 of zero and the
			// detector's time delta is under 200. For example, a focus of (4, -7) with a delta of
			// 150 qualifies, while a delta of 200 does not.
			if (mapView.getGestureEnable(GESTURE_ALL)
					&& mapView.getGestureEnable(GESTURE_TWOFINGERETAP)) {

				// I use the mFocusX and mFocusY to judge the multi fingers avoided
                if (Math.abs(detector.getFocusX()) <= 10 && Math.abs(detector.getFocusY()) <= 10
                        && detector.getTimeDelta() < 200) {
					mapView.overallView();
					mapView.requestMapRender();
				}


			}
		}

	}

	//////////////////////////手势事件////////////////////////////////////
	//区分是缩放还是旋转
	private class ScaleRotateListener extends
	        RTScaleRotateGestureRecongnizer.SimpleOnScaleRotateGestureListener {
		/**
		 * A scale-rotate gesture takes effect only after it turns more than 2 degrees or changes
		 * scale by more than 5% within a single callback. A factor of 1.04 gives a scale of about
		 * 0.96, which stays below the limit and is ignored.
		 */
		private final float rotationThreshold = 2.0f;
		private final float scaleThreshold = 0.05f;

		@Override
		public boolean onScaleRotateBegin(RTScaleRotateGestureRecongnizer detector) {
			return true;
		}

		@Override
		public boolean onScaleRotate(RTScaleRotateGestureRecongnizer detector) {


			//倾斜处理中禁止
			if (gestureMode == GESTURE_PITCH)
				return false;

			//缩放
			float scale = 1.0f / detector.getScaleFactor();
			//旋转
			float rotate = detector.getRotationDegreesDelta();

			//手势预判断
			if (gestureMode != GESTURE_ROTATE) {
				//如果旋转或缩放位移超过阈值
				if (Math.abs(rotate) > rotationThreshold
				        || Math.abs(1 - scale) > scaleThreshold) {
					gestureMode = GESTURE_ROTATE;
				} else
					return true;
			}

			if (mapView.getGestureEnable(GESTURE_ALL)) {
				if (mapView.getGestureEnable(GESTURE_ZOOM))
					mapView.zoom(scale);
				if (mapView.getGestureEnable(GESTURE_ROTATE))
					mapView.rotate(-rotate);
			}

			mapView.requestMapRender();

			return true;
		}

		@Override
		public void onScaleRotateEnd(RTScaleRotateGestureRecongnizer detector) {
			gestureMode = GESTURE_NONE;
			gestureMode = GESTURE_ALL;

		}

	};

	//移动手势
	private class MoveListener implements RTMoveGestureRecognizer.OnMoveGestureListener {
		/**
		 * This threshold is compared with the length of the recognizer's focus delta. A delta of
		 * (3, 4) has length 5, which is not greater than 5, so panning has not started yet.
		 */
		private final float moveThreshold = 5.0f;

		private float[] lastScreenPosition = new float[] { 0, 0, 0 };

		////相对于原位置的移动地图状态
		private float[] accumulatedMapDelta = new float[] { 0, 0, 0 };
		private float[] accumulatedPixelDelta = new float[] { 0, 0, 0 };

		private RTMapPointF currentMapPoint = new RTMapPointF(0, 0, 0);
		private RTMapPointF startMapPoint = new RTMapPointF(0, 0, 0);

		// 移动开始时间
		private long moveStartTime = System.currentTimeMillis();

		//当前地图状态
		private RTMapState mapState = new RTMapState();

		/*
		 * 拖动手势开始，记录第一次点击屏幕的位置
		 */
		@Override
		public boolean onMoveBegin(RTMoveGestureRecognizer recognizer) {
			//设置手指按下的状态
			maxPointerCount = 1;

			// 相对于原位置的移动地图状态
			accumulatedMapDelta[0] = 0;
			// Both accumulators and the start time are reset here, so the fling speed in onMoveEnd
			// covers only this drag.
			accumulatedMapDelta[1] = 0;
			accumulatedMapDelta[2] = 0;

			accumulatedPixelDelta[0] = 0;
			accumulatedPixelDelta[1] = 0;
			accumulatedPixelDelta[2] = 0;

			// 移动开始时间
			moveStartTime = System.currentTimeMillis();

			// The starting finger position is the base for the first pixel delta in onMove.
			lastScreenPosition[0] = recognizer.getEvent().getX();
			lastScreenPosition[1] = recognizer.getEvent().getY();

			if (mapView.getGestureEnable(GESTURE_ALL)
			        && mapView.getGestureEnable(GESTURE_PAN)) {
				// Touching down to drag halts any fling still running from an earlier drag.
				mapView.stopTranslationFly();
			}

			return true;
		}

		/*
		 * 手指拖动过程，移动地图
		 */
		@Override
		public boolean onMove(RTMoveGestureRecognizer recognizer) {

			if (!mapView.getGestureEnable(GESTURE_PAN)
					|| !mapView.getGestureEnable(GESTURE_ALL)) {
				return true;
			}

			float x = recognizer.getEvent().getX();
			float y = recognizer.getEvent().getY();

			// After a second finger has been seen, the last position keeps following the finger
			// but the map does not move.
			if (maxPointerCount > 1) {
				lastScreenPosition[0] = x;
				lastScreenPosition[1] = y;
				return true;
			}

			//移动的模式判断
			if (gestureMode != GESTURE_PAN) {
				//如果移动过大阈值
                double dist = Math.sqrt(recognizer.getFocusDelta().x * recognizer.getFocusDelta().x
						+ recognizer.getFocusDelta().y * recognizer.getFocusDelta().y);
				// Before the threshold is crossed, only the last position is updated. Crossing it
				// records the map point under the finger as startMapPoint, the fixed reference
				// that later moves are measured from.
				if (dist > moveThreshold) {
					//移动开始
					gestureMode = GESTURE_PAN;

					//设置移动开始的初始点
					startMapPoint = mapView.convertScreenToMap(recognizer.getEvent().getX(), recognizer.getEvent().getY());
				} else {
					lastScreenPosition[0] = x;
					lastScreenPosition[1] = y;
					return true;
				}
			}

			//记录当前地图状态（坐标系X轴镜像 Y轴与地图制作系统相同）
			mapState = mapView.mapState();
			// The look-at y is negated here, and moveTo later receives the coordinates in this
			// negated form.
			RTMapPointF cameraPos = new RTMapPointF(mapState.mLookAtPostion.x, -mapState.mLookAtPostion.y, mapState.mLookAtPostion.z);

			//移动用户手指的映射点
			currentMapPoint = mapView.convertScreenToMap(x, y);

			// dx and dy give the map offset from the point grabbed at pan start to the point now
			// under the finger. Subtracting them from the camera position shifts the view with the
			// finger.
			float dx = currentMapPoint.x - startMapPoint.x;
			float dy = currentMapPoint.y - startMapPoint.y;

			// The pixel deltas are measured from the previous event and are used only for the
			// fling decision in onMoveEnd.
			float dxp = x - lastScreenPosition[0];
			float dyp = y - lastScreenPosition[1];

			accumulatedMapDelta[0] += (dx);
			accumulatedMapDelta[1] += (dy);

			accumulatedPixelDelta[0] += (dxp);
			accumulatedPixelDelta[1] += (dyp);

			Log.d("pixelDir", "pixelDir = " + accumulatedPixelDelta[0] + " : " + accumulatedPixelDelta[1]);

			cameraPos.x -= dx;
			cameraPos.y -= dy;

			//移动Camera
			mapView.moveTo(cameraPos.x, cameraPos.y);
			mapView.requestMapRender();

			//记录上次屏幕位置
			lastScreenPosition[0] = x;
			lastScreenPosition[1] = y;

			return true;
		}

		/*
         * 拖动手势结束，快速移动地图
         */
		@Override
		public void onMoveEnd(RTMoveGestureRecognizer recognizer) {
			// Clearing the mode and pointer count lets the next touch start fresh in any gesture.
			gestureMode = GESTURE_NONE;
			maxPointerCount = 0;

			// 如果发生拖动记录移动参数
			// 移动地图

			long deltaTime = (System.currentTimeMillis() - moveStartTime);//毫秒

			// Both speeds are the straight-line accumulated distance divided by elapsed
			// milliseconds, in map units and in pixels per millisecond.
			float moveSpeed = (float) Math.sqrt(accumulatedMapDelta[0]	* accumulatedMapDelta[0] + accumulatedMapDelta[1]* accumulatedMapDelta[1]) / deltaTime;

			float moveSpeedPixel = (float) Math.sqrt(accumulatedPixelDelta[0] * accumulatedPixelDelta[0] + accumulatedPixelDelta[1] * accumulatedPixelDelta[1]) / deltaTime;

			// A fling needs more than one pixel per millisecond. For example, 300 px in 200 ms
			// gives 1.5 and flings, while 150 px in 200 ms gives 0.75 and does not.
			if (moveSpeedPixel > 1.0f) {
				// The y component of the map direction is negated before it is passed to
				// translationFly.
				accumulatedMapDelta[1] = -accumulatedMapDelta[1];

				if (mapView.getGestureEnable(GESTURE_ALL) && mapView.getGestureEnable(GESTURE_PAN)) {
					mapView.translationFly(accumulatedMapDelta, moveSpeed);
				}
			}
		}

	}

	//////////////////////////hover手势////////////////////////////////////
	private class HoverListener implements RTHoverGestureRecognizer.OnHoverGestureListener {
		private float[] pitchFocusBuffer = null;

		@Override
		public boolean onHoveBegin(RTHoverGestureRecognizer detector) {
			return true;
		}

		@Override
		public boolean onHove(RTHoverGestureRecognizer detector) {
			// A scale-rotate in progress blocks tilting.
			if (gestureMode == GESTURE_ROTATE)
				return false;

			// The vertical focus movement is divided by 10, so tilting starts only once one
			// callback moves more than 10 units. A delta of 15 gives 1.5, which then reaches
			// mapView.pitch as 3.0.
			float pitch = detector.getFocusDelta().y / 10;

			//手势预判断
			if (gestureMode != GESTURE_PITCH) {
				//如果倾斜位移超过阈值
				if (Math.abs(pitch) > 1f) {
					gestureMode = GESTURE_PITCH;
				} else
					return true;
			}

			if (mapView.getGestureEnable(GESTURE_ALL)
	        && mapView.getGestureEnable(GESTURE_PITCH)) {
				mapView.pitch(pitch * 2);
			}

			mapView.requestMapRender();

			return true;
		}

		@Override
		public void onHoveEnd(RTHoverGestureRecognizer detector) {
			// Ending a tilt also clears maxPointerCount, which otherwise would keep suppressing
			// panning after a two-finger tilt.
			maxPointerCount = 0;
			gestureMode = GESTURE_NONE;
		}
	};
}
