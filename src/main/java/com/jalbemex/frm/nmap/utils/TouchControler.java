/*
 * Turns a view's raw MotionEvents, fed one at a time through onTouch, into taps, double taps, long
 * presses, single-finger drags and two-finger pitch, zoom and rotate gestures. Each recognised
 * gesture is packed into a Message whose what code (0 to 6) names the gesture, with a Bundle of
 * coordinates, and is sent to GestureHandler, which unpacks it and calls the matching listener
 * method. firstPoint and secondPoint hold the reference positions that each move is measured
 * against. The flags tapPending, isTouching, longPressFired and lastUpTime are shared with the
 * LongPressTask and TapConfirmTask threads, which sleep and then decide from those flags whether
 * to report.
 */
package com.jalbemex.frm.nmap.utils;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import java.lang.ref.WeakReference;

/**
 * 自定义地图touch事件，包含：单击双击事件，长按事件，手势拖动事件(下上左右)，双指旋转事件，双指缩放事件
 * 使用方法：在需要绑定touch事件的view的onTouchEvent方法中执行本类的onTouch方法，传入touch事件
 * 当触发了touch事件时，会将得到的参数传回OnTouchChangeListener中
 * */
public class TouchControler {

    //手指触点开始时间
    private long downTime;

    /**
     * firstPoint is where a single-finger drag was last reported, or pointer 0's last reference
     * position; secondPoint is pointer 1's, and is null after a pointer lifts until the next
     * two-finger move re-creates it.
     */
    private PointF firstPoint = new PointF();//两指坐标用
    private PointF secondPoint = new PointF();
    /**
     * Obtained on ACTION_DOWN, fed only by single-finger moves, and recycled and nulled on
     * ACTION_UP.
     */
    private VelocityTracker velocityTracker = null; //计算拖动速度用
    /**
     * Read by both background tasks: LongPressTask uses it to spot a lift after its own press, and
     * TapConfirmTask uses it to spot a second tap.
     */
    private volatile long lastUpTime = 0;//最近一次手指up的时间
    /**
     * Set when a short tap ends and cleared by TapConfirmTask; while it is set, the next press
     * keeps the first press's downTime and its lift reports no tap of its own.
     */
    private volatile boolean tapPending = false;//单击事件延迟，用来区分单击和双击事件
    /**
     * Once set by a drag or a two-finger gesture, it stops the closing ACTION_UP from being read
     * as a tap.
     */
    private boolean hasMoved = false;//false:手机屏幕没有触摸滑动过，true:手机屏幕触摸有滑动过
    /**
     * Cleared by a drag, a second finger, a lift or a cancel; LongPressTask reports only while it
     * is still set.
     */
    private volatile boolean isTouching = true;//是否按下

    /**
     * Set by LongPressTask so that the lift ending a long press is not also reported as a tap.
     */
    private volatile boolean longPressFired = false;
    //手势监听
    private OnTouchChangeListener listener;
    private Context context;
    private Handler handler;

    public TouchControler(Context context, OnTouchChangeListener listener) {
        this.context = context;
        this.listener = listener;
        // GestureHandler calls Handler's no-argument constructor, which binds it to the
        // constructing thread's Looper, so every listener callback, including those from the
        // background tasks, runs on that thread.
        handler = new GestureHandler(this);
    }



    /**
     * 计算两点距离
     * @param a
     * @param b
     * @return
     */
    private static float distance(PointF a, PointF b) {
        float x = b.x - a.x;
        float y = b.y - a.y;
        // Euclidean distance, e.g. (0,0) to (3,4) gives 5.
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 计算两点中心
     * @param a
     * @param b
     * @return
     */
    private static PointF midpoint(PointF a, PointF b) {
        return new PointF((a.x + b.x) / 2, (a.y + b.y) / 2);
    }

    private static double dot(PointF a, PointF b) {
        return a.x * b.x + a.y * b.y;
    }

    /**
     * z component of the 2D cross product; its sign gives the direction of turn from a to b.
     */
    private static float cross(PointF a, PointF b) {
        return a.x * b.y - a.y * b.x;
    }

    /**
     * 计算夹角
     * @param a
     * @param b
     * @return
     */
    private double angleBetween(PointF a, PointF b) {
        // atan2(cross, dot) gives the signed angle from a to b in degrees within (-180, 180]; e.g.
        // a=(1,0), b=(0,1) gives cross 1, dot 0, so 90. With screen y pointing down, positive
        // angles turn clockwise on screen.
        return Math.toDegrees(Math.atan2(cross(a, b), dot(a, b)));
    }

    /**
     * touch事件
     *
     * @param event
     */
    public void onTouch(MotionEvent event) {
        Message m;
        Bundle b;
        // getActionMasked strips the pointer index bits, so POINTER_DOWN and POINTER_UP match
        // whichever pointer caused them.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                hasMoved = false;
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                // 记录开始触碰位置
                if (firstPoint == null) {
                    firstPoint = new PointF();
                }
                firstPoint.set(event.getX(), event.getY());

                //如果为双击事件，tapPending为true,不用修改downTime
                if (!tapPending) {
                    downTime = System.currentTimeMillis();
                }
                isTouching = true;

                //手指长按事件
                new Thread(new LongPressTask()).start();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                //双指操作
                hasMoved = false;
                longPressFired = false;
                // Clearing isTouching stops the running LongPressTask from firing, and clearing
                // tapPending makes a waiting TapConfirmTask report nothing.
                isTouching = false;
                tapPending = false;
                if (firstPoint == null) {
                    firstPoint = new PointF();
                }
                // Both references restart at the fingers' current positions, so the first
                // two-finger move is measured from here.
                firstPoint.set(event.getX(0), event.getY(0));
                if (secondPoint == null) {
                    secondPoint = new PointF();
                }
                secondPoint.set(event.getX(1), event.getY(1));
                break;
            case MotionEvent.ACTION_POINTER_UP:
                //设置当两指中任何一指抬起时，switch到单指操作
                //判断当前抬起的是否为第二指（此处非常坑还是第一指）,然后把第二指移动到第一指作为移动起始
                //手指触碰结束
                if (event.getActionIndex() == 0) {
                    if (firstPoint != null && secondPoint != null) {
                        firstPoint.set(secondPoint.x, secondPoint.y);
                    }
                }
                // Nulling secondPoint makes the next two-finger move only re-initialise the
                // references instead of comparing against stale positions.
                hasMoved = true;//本次已经进行了拖动操作
                longPressFired = false;
                secondPoint = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    //同时监听双指移动中心点以及距离
                    PointF np1 = new PointF(event.getX(0), event.getY(0));
                    PointF np2 = new PointF(event.getX(1), event.getY(1));
                    if (firstPoint != null) {
                        // The first two-finger move after a pointer lift only records positions.
                        if (secondPoint == null) {
                            //初始化
                            secondPoint = new PointF();
                        } else {
                            // 计算滑动距离
                            float disY1 = np1.y - firstPoint.y;
                            float disY2 = np2.y - secondPoint.y;
                            //判断双指上下拉动，type = 0
                            if ((disY1 > 40 && disY2 > 40) || (disY1 < -40 && disY2 < -40)) {
                                //上下拉动
                                m = handler.obtainMessage(0);
                                b = new Bundle();
                                b.putFloat("dst", disY2 / 10f);
                                m.setData(b);
                                m.sendToTarget();
                            } else {
                                float disans;
                                // 判断中点缩放和旋转手势
                                float dst = distance(firstPoint, secondPoint);
                                float dst2 = distance(np1, np2);
                                disans = dst2 - dst;
                                // Zoom fires when the finger spacing changes by more than 40 px;
                                // dst is new spacing over old, signed by the direction of change,
                                // e.g. 100 to 150 gives 1.5 and 200 to 150 gives -0.75.
                                if (disans > 40 || disans < -40) {
                                    // 中点缩放，type = 1
                                    PointF mp = midpoint(np1, np2);
                                    m = handler.obtainMessage(1);
                                    b = new Bundle();
                                    b.putFloat("x", mp.x);
                                    b.putFloat("y", mp.y);
                                    b.putFloat("dst", dst2 / dst * Math.signum(disans));
                                    m.setData(b);
                                    m.sendToTarget();
                                } else {
                                    //双手触摸旋转，type = 2
                                    PointF firstBounds = new PointF(secondPoint.x - firstPoint.x, secondPoint.y - firstPoint.y);
                                    PointF secondBounds = new PointF(np2.x - np1.x, np2.y - np1.y);
                                    //获取当前旋转的角度
                                    double angle = angleBetween(firstBounds, secondBounds);
                                    //持续进行
                                    if (angle < -2 || angle > 2) {
                                        PointF mp = midpoint(np1, np2);
                                        m = handler.obtainMessage(2);
                                        b = new Bundle();
                                        b.putFloat("x", mp.x);
                                        b.putFloat("y", mp.y);
                                        b.putFloat("angle", (float) angle);
                                        m.setData(b);
                                        m.sendToTarget();
                                    } else {
                                        //角度过小时保留起始点，继续累积
                                        return;
                                    }
                                }
                            }
                            // After a pitch, zoom or rotate report, both references advance, so
                            // the next report is relative to this one.
                            firstPoint.set(np1);
                        }
                        secondPoint.set(np2);
                    } else {
                        //初始化
                        firstPoint = new PointF();
                        firstPoint.set(np1);
                    }
                } else {//单指

                    // 更新计算拖动速度
                    velocityTracker.addMovement(event);
                    // Units of 1000 give velocities in pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);

                    // 当前触点位置
                    PointF newPoint = new PointF(event.getX(), event.getY());

                    // 判断是否有移动作用，移动不足时保留起点
                    if (distance(newPoint, firstPoint) >= 30) {
                        hasMoved = true;
                        isTouching = false;

                        // 拖动手势，type = 3
                        m = handler.obtainMessage(3);
                        b = new Bundle();
                        b.putFloat("start-x", firstPoint.x);
                        b.putFloat("start-y", firstPoint.y);
                        b.putFloat("end-x", newPoint.x);
                        b.putFloat("end-y", newPoint.y);
                        b.putFloat("xvel", velocityTracker.getXVelocity());
                        b.putFloat("yvel", velocityTracker.getYVelocity());
                        m.setData(b);
                        m.sendToTarget();
                        // The reference advances so each onMove carries only the stretch since the
                        // previous report.
                        firstPoint.set(newPoint);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                //释放
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                //结束触碰
                isTouching = false;
                //抬起手勢時
                if (!longPressFired && !hasMoved) {
                    PointF newPoint = new PointF(event.getX(), event.getY());

                    // 判断是否有移动作用
                    if (distance(newPoint, firstPoint) < 15) {
                        firstPoint.set(newPoint.x, newPoint.y);
                        // On the second tap of a double tap, tapPending is already set, so only
                        // lastUpTime below is updated and TapConfirmTask decides.
                        if (!tapPending) {

                            long diffTime = System.currentTimeMillis() - downTime;
                            // A press shorter than 300 ms may be the first half of a double tap,
                            // so its report is deferred to TapConfirmTask; longer presses report a
                            // single tap at once.
                            if (diffTime < 300) {
                                tapPending = true;
                                new Thread(new TapConfirmTask()).start();
                            } else {
                                tapPending = false;
                                //单点操作
                                m = handler.obtainMessage(6);
                                b = new Bundle();
                                b.putFloat("x", firstPoint.x);
                                b.putFloat("y", firstPoint.y);
                                m.setData(b);
                                m.sendToTarget();
                            }

                        }
                    }
                }
                // Set on every lift after the tap logic, including a second tap's lift, which
                // TapConfirmTask reads.
                lastUpTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A parent took the gesture: no long press follows.
                isTouching = false;
                break;
        }
    }

    /**
     * Started on every ACTION_DOWN. After 800 ms it reports a long press only if isTouching is
     * still set and no finger was lifted since its press; a 30 px drag, a second finger, lifting
     * or a cancel clears it.
     */
    private class LongPressTask implements Runnable {

        /**
         * Captured on ACTION_DOWN when the task is built, before its thread starts.
         */
        private final long pressTime = System.currentTimeMillis();

        LongPressTask() {
            // Resetting here stops a flag left from an earlier press from suppressing this press's
            // tap.
            longPressFired = false;
        }

        @Override
        public void run() {

            try {
                Thread.sleep(800);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            // The lastUpTime check rejects stale tasks even when a new press has set isTouching
            // again; e.g. press at t=0, lift at 300, new press at 500: the first task wakes at 800
            // and finds lastUpTime 300, not below 0, so it stays silent.
            if (isTouching && lastUpTime < pressTime) {
                longPressFired = true;
                //长按手势
                Message m = handler.obtainMessage(5);
                Bundle b = new Bundle();
                b.putFloat("x", firstPoint.x);
                b.putFloat("y", firstPoint.y);
                m.setData(b);
                m.sendToTarget();
            }
        }
    }

    /**
     * Started on the lift of a short tap; after 200 ms, if tapPending is still set, it reports a
     * double tap or a single tap.
     */
    private class TapConfirmTask implements Runnable {
        @Override
        public void run() {

            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (tapPending) {

                // With no second tap, lastUpTime is the first lift, about 200 ms back, so a single
                // tap is reported. If the first lift is at t=0 and a second lift at 150, the check
                // at 200 sees 50 ms and reports a double tap; a second lift at 80 sees 120 ms and
                // reports a single tap.
                long diffTime = System.currentTimeMillis() - lastUpTime;

                Message m;
                Bundle b;
                if (diffTime < 100) {
                    // 双击手势
                    m = handler.obtainMessage(4);
                    b = new Bundle();
                } else {
                    //单点操作
                    m = handler.obtainMessage(6);
                    b = new Bundle();
                }
                b.putFloat("x", firstPoint.x);
                b.putFloat("y", firstPoint.y);
                m.setData(b);
                m.sendToTarget();
            }
            // Cleared whether or not anything was sent, so the next tap starts fresh.
            tapPending = false;
        }
    }

    /**
     * Static, holding the controller only through a weak reference, so queued messages do not keep
     * it reachable.
     */
    private static class GestureHandler extends Handler {

        WeakReference<TouchControler> owner;

        public GestureHandler(TouchControler controler) {
            owner = new WeakReference<TouchControler>(controler);
        }

        @Override
        public void handleMessage(Message msg) {
            TouchControler controler = owner.get();
            // Messages are dropped once the controller has been collected or has no context.
            if (controler != null && controler.context != null) {
                switch (msg.what) {
                    case 0://手指上下拉动事件
                        float yChange = msg.getData().getFloat("dst");//手指上下拉动大小
                        if (controler.listener != null) {
                            controler.listener.onPitch(yChange);
                        }
                        break;
                    case 1://中点缩放手势，参数含xy中点坐标，以及放大缩小百分比(比较初始值)
                        float x = msg.getData().getFloat("x");
                        float y = msg.getData().getFloat("y");
                        float dst = msg.getData().getFloat("dst");
                        if (controler.listener != null) {
                            controler.listener.onZoom(new PointF(x, y), dst);
                        }
                        break;
                    case 2://双手触摸旋转手势，参数含xy中点坐标，以及旋转角度大小(比较初始值)
                        float midX = msg.getData().getFloat("x");//x,y为两指中点坐标
                        float midY = msg.getData().getFloat("y");
                        float angle = msg.getData().getFloat("angle");
                        if (controler.listener != null)
                            controler.listener.onRotate(new PointF(midX, midY), angle);
                        break;
                    case 3://拖动手势
                        float ox = msg.getData().getFloat("start-x");
                        float oy = msg.getData().getFloat("start-y");
                        float newX = msg.getData().getFloat("end-x");
                        float newY = msg.getData().getFloat("end-y");
                        float xvel = msg.getData().getFloat("xvel");
                        float yvel = msg.getData().getFloat("yvel");
                        if (controler.listener != null) {
                            //手指拖动事件返回：起始点xy，终点xy，xy方向的拖动速度
                            controler.listener.onMove(new PointF(ox, oy), new PointF(newX, newY), xvel, yvel);
                        }
                        break;
                    case 4:
                        //双击事件
                        float doubleclickX = msg.getData().getFloat("x");
                        float doubleclickY = msg.getData().getFloat("y");
                        if (controler.listener != null) {
                            controler.listener.onDoubleTap(doubleclickX, doubleclickY);
                        }
                        break;
                    case 5://长按事件
                        float pressX = msg.getData().getFloat("x");
                        float pressY = msg.getData().getFloat("y");
                        if (controler.listener != null) {
                            //长按事件返回：xy
                            controler.listener.onLongClick(pressX, pressY);
                        }
                        break;
                    case 6:
                        float tapX = msg.getData().getFloat("x");
                        float tapY = msg.getData().getFloat("y");
                        if (controler.listener != null) {
                            //单击事件
                            controler.listener.onSingleTap(tapX, tapY);
                        }
                        break;
                }
            }
        }
    }

    /**
     * 手势监听器
     */
    public interface OnTouchChangeListener {
        void onLongClick(float x, float y);//长按事件
        void onDoubleTap(float x, float y);//双击事件
        void onMove(PointF old, PointF now, float xvel, float yvel);//拖动事件
        void onPitch(float yChange);//手指上下拉动事件
        void onZoom(PointF mp, float dst);//中心缩放事件
        void onRotate(PointF mp, float angle);//双手触摸旋转手势
        void onSingleTap(float x,float y);//单击事件
    }
}
