/*
 * Places nearby POIs, or the route's end point in navigation mode, as child views across a
 * 60-degree horizontal band, using each target's bearing offset and distance from the current
 * location. Each changed whole-degree sensor reading posts a message to a handler that holds this
 * layout weakly. The handler redraws either the around-POI items or the terminus view, depending
 * on isInNaviMode. Nothing is drawn until a location is supplied, and navigation drawing also
 * needs a route node. Tapping an item sets doLock, which freezes POI redraws and opens the shared
 * RtmFansPad of action views around that item until the pad or an action is clicked. The draw
 * methods store target points on the child views, and onLayout turns those points into bounds.
 */
package com.solrotro.libnar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jalbemex.common.model.POI;
import com.jalbemex.common.model.RMLocation;
import com.jalbemex.core.utils.RMathUtils;
import com.jalbemex.frm.nmap.entry.RouteNode;
import com.solrotro.libnar.R;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 功能描述：AR布局，集合AR数据
 */
public class RtmArLayout extends ViewGroup {

    /**
     * 到达目的地限制距离
     */
    public static float LIMIT_DISTANCE = 8;

    /**
     * The handler ignores the message code and redraws on any message it receives.
     */
    private static final int MSG_UPDATE_DRAW = 0x1;
    /**
     * 地图角度
     */
    private double mMapDegree;
    /**
     * 方向传感器角度
     */
    private int mSensorDegree;
    /**
     * 终点显示范围
     */
    private int endRadius = 30;
    /**
     * 当前所在楼层的推荐商户
     **/
    private List<POI> recmdPois = new CopyOnWriteArrayList<POI>();
    /**
     * 当前视野中的POI
     */
    private List<POI> mAroundPois = new CopyOnWriteArrayList<POI>();
    /**
     * 当前视野中的POI Item
     */
    private List<RtmArItemView> items = new CopyOnWriteArrayList<RtmArItemView>();
    /**
     * AR(0-60°)宽度分成60份
     */
    private int wper;

    /**
     * AR高度
     */
    private int height;

    /**
     * 去除topbar和bottombar的高度
     */
    private int contentHeight;
    /**
     * 内容高度分成30份
     */
    private int hper;
    /**
     * Set in onSizeChanged along with height, wper and hper.
     */
    private int width;
    /**
     * pTop and pBottom come from the RtmArLayout styleable rather than View padding. They trim the
     * content height used for hper and the vertical center of the navigation views.
     */
    private int pTop = 0;
    private int pBottom = 0;
    /**
     * Passed to every RtmArItemView when it is created and on each distance update.
     */
    private String language = "CN";
    /**
     * True while drawAroundPois runs; setAroundPois discards any list offered while it is set.
     */
    private boolean isDrawing = false;

    /**
     * Set while an item is selected and the action pad is open. It makes drawAroundPois return
     * early and stops setAroundPois and updateSeneorDegree from scheduling work, so the selected
     * item stays where it is.
     */
    private boolean doLock = false;
    /**
     * The item the pad is opened around; unselect sets it back to null.
     */
    private RtmArItemView selected = null;

    /**
     * 终点信息
     **/
    private RouteNode routeNode;

    /**
     * Chooses which draw method the rendering handler runs.
     */
    private boolean isInNaviMode = false;

    /**
     * 终点View
     */
    private RtmStationView Transiting;
    /**
     * Transiting and arrivedView are never shown together: each draw method removes the other one
     * before adding its own.
     */
    private RtmArrivedView arrivedView = null;
    /**
     * Both draw paths return early while this is null.
     */
    private RMLocation rmLocation;

    /**
     * 动作回调
     */
    private OnActionClickCallBack callBack;
    /**
     * 选中项的动作面板
     */
    private RtmFansPad rtmFansPad;
    /**
     * 终点角度变化回调
     */
    private OnTermAngleChangedCallBack onAngleChange;

    /**
     * Handler
     */
    private Handler mRenderingHandler;

    public RtmArLayout(Context context) {
        this(context, null);
    }

    public RtmArLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RtmArLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RtmArLayout);
        pTop = typedArray.getDimensionPixelSize(R.styleable.RtmArLayout_paddingTop, 0);
        pBottom = typedArray.getDimensionPixelSize(R.styleable.RtmArLayout_paddingBottom, 0);
        typedArray.recycle();
        // Created once and reused for every selection; 42 is the item size in dp, which RtmFansPad
        // converts to pixels.
        rtmFansPad = new RtmFansPad(getContext(), 42);
        rtmFansPad.setBackgroundColor(Color.parseColor("#66222222"));
        // Clicking the pad clears its position, which stops its animation, and then releases the
        // current selection.
        rtmFansPad.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                rtmFansPad.setPosition(null);
                unselect();
            }
        });
        // Because the handler refers to this layout only weakly, pending delayed messages do not
        // keep a detached layout in memory.
        mRenderingHandler = new WRHandler(this);
    }

    static class WRHandler extends Handler {

        WeakReference<RtmArLayout> mWeakReference;

        WRHandler(RtmArLayout layout) {
            mWeakReference = new WeakReference<RtmArLayout>(layout);
        }

        @Override
        public void handleMessage(Message msg) {
            RtmArLayout mArLayout = mWeakReference.get();
            // Drops the message once the layout has been collected.
            if (mArLayout == null || mArLayout.getContext() == null) {
                return;
            }
            if (mArLayout.isInNaviMode) {
                mArLayout.drawTerminusPoi();
            } else {
                mArLayout.drawAroundPois();
            }
        }
    }

    /**
     * 绘制视野中的周边POI
     */
    private synchronized void drawAroundPois() {
        if (doLock) {
            return;
        }
        if (rmLocation == null) {
            return;
        }
        isDrawing = true;
        /*
         * 擦除所有离开视野的Item
		 */
        for (RtmArItemView item : items) {
            // Prunes items whose POI has left the visible band. A POI stays only if its bearing
            // offset is strictly within ±30 degrees and its distance lies in the 30-unit ring
            // ending at endRadius (for example, 0..30 when endRadius is 30).
            float angle = getLocAndPoiIncludedAngle(mSensorDegree, mMapDegree, rmLocation.x, rmLocation.y, item.getPoi().getX(), item.getPoi()
                    .getY());
            int distance = (int) RMathUtils.distance(rmLocation.x, rmLocation.y, item.getPoi().getX(), item.getPoi().getY());
            if (!(angle < 30 && angle > -30 && distance <= endRadius && distance >= endRadius - 30)) {
                removeView(item);
                // The iterator runs over a snapshot of the CopyOnWriteArrayList, so removing
                // during the loop does not disturb it.
                items.remove(item);
            }
        }

        /*
         * 1,获取到所有视野中的POI
		 * 2,重新绘制所有项
		 */
        for (POI poi : mAroundPois) {
            /*计算角度*/
            float angle = getLocAndPoiIncludedAngle(mSensorDegree, mMapDegree, rmLocation.x, rmLocation.y, poi.getX(), poi.getY());
            /*计算距离*/
            int distance = (int) RMathUtils.distance(rmLocation.x, rmLocation.y, poi.getX(), poi.getY());
            if (angle < 30 && angle > -30 && distance <= endRadius && distance >= endRadius - 30) {
                /*绘制,如在视野中则修改属性*/
                int x = (int) ((-angle + 30) * wper);
                // The bottom of the band (height - pBottom) is the nearest distance, and each unit
                // further away moves up one hper, with one extra hper as a margin. Example: width
                // 1080 gives wper 18; height 1000 with pBottom 100 and pTop 0 gives hper 30. With
                // endRadius 30, angle 10 and distance 10, x = 20*18 = 360 (left of center) and y =
                // 1000-100-300-30 = 570.
                int y = height - pBottom - hper * (distance - (endRadius - 30)) - hper;
                /*是否推荐*/
                boolean isRecmd = false;
                // Membership is decided by POI.equals against the list last given to setRecmdPois.
                for (POI recmd : recmdPois) {
                    if (recmd.equals(poi)) {
                        isRecmd = true;
                        break;
                    }
                }
                boolean exist = false;
                // Existing items are restyled on every pass, so a later setRecmdPois change shows
                // up on the next redraw.
                for (RtmArItemView item : items) {
                    if (item.getPoi().equals(poi)) {
                        exist = true;
                        if (isRecmd) {
                            item.setIcon(R.drawable.rtm_ar_ic_poi_recmd);
                            item.setBackgroundResource(R.drawable.rtm_ar_item_orange_selector);
                        } else {
                            item.setIcon(R.drawable.rtm_ar_ic_poi_shangpu);
                            item.setBackgroundResource(R.drawable.rtm_ar_item_black_selector);
                        }
                        // Only the stored point changes here; onLayout applies it after the
                        // requestLayout below.
                        item.setPosition(new Point(x, y));
                        item.updateDistance(distance, language);
                        break;
                    }
                }
                // addView itself requests a layout, so only updated items need the explicit
                // requestLayout in the else branch.
                if (!exist) {
                    final RtmArItemView itemView = new RtmArItemView(getContext(), poi, distance, new Point(x, y), language);
                    if (isRecmd) {
                        itemView.setIcon(R.drawable.rtm_ar_ic_poi_recmd);
                        itemView.setBackgroundResource(R.drawable.rtm_ar_item_orange_selector);
                    } else {
                        itemView.setIcon(R.drawable.rtm_ar_ic_poi_shangpu);
                        itemView.setBackgroundResource(R.drawable.rtm_ar_item_black_selector);
                    }
                    itemView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // A tap on an already checked item is ignored, so the pad is not
                            // opened twice.
                            if (itemView.isChecked()) {
                                return;
                            } else {
                                itemView.setChecked(true);
                                // selected must be assigned before selected() runs, because that
                                // method reads its position and size.
                                selected = itemView;
                                selected();
                            }
                        }
                    });
                    addView(itemView);
                    items.add(itemView);
                } else {
                    requestLayout();
                }
            }
        }
        isDrawing = false;
    }

    /**
     * 绘制AR终点POI
     */
    public void drawTerminusPoi() {
        // drawTransiting and drawArrived both read routeNode and rmLocation, so this guard covers
        // them.
        if (routeNode == null || rmLocation == null) {
            return;
        }
        /* 是否结束导航 **/
        if (routeNode.getAction() > 3) {
            // Only actions greater than 3 can show the arrived view, and only within
            // LIMIT_DISTANCE (8 by default) of the node; every other case keeps the transiting
            // view.
            if (RMathUtils.distance(rmLocation.x, rmLocation.y, routeNode.getX(), routeNode.getY()) < LIMIT_DISTANCE) {
                drawArrived();
            } else {
                drawTransiting();
            }
        } else {
            drawTransiting();
        }
    }

    /**
     * 正在去往
     */
    public void drawTransiting() {
		 /*删除所有普通Item*/
        if (!items.isEmpty()) {
            // removeAllViews detaches every child at once, not just the items in the list.
            removeAllViews();
            items.clear();
        }
        /*删除已到达View*/
        if (arrivedView != null) {
            removeView(arrivedView);
            arrivedView = null;
        }
        float angle = getLocAndPoiIncludedAngle(mSensorDegree, mMapDegree, rmLocation.x, rmLocation.y, routeNode.getX(), routeNode.getY());
        if (onAngleChange != null) {
            // Converts the offset so that straight ahead reports 0. For example, angle 0 gives 0,
            // angle 10 gives 350 and angle -10 gives 10.
            onAngleChange.onTermAngleChanged((-angle + 30f + 330f) % 360f);
        }
        // x is not clamped, so an end point beyond ±30 degrees is placed outside the view's width.
        int x = (int) ((-angle + 30) * wper);
        float distance = RMathUtils.distance(rmLocation.x, rmLocation.y, routeNode.getX(), routeNode.getY());
        // Vertically centered in the content area between pTop and pBottom.
        int y = getMPaddingTop() + (height - getMPaddingTop() - getMPaddingBottom()) / 2;
        /*绘制Transting的位置*/
        if (Transiting != null) {
            // The existing view is reused and moved, which needs an explicit layout pass; a new
            // view is laid out through addView.
            Transiting.setRouteNode(routeNode);
            Transiting.setPosition(new Point(x, y));
            Transiting.setDistance(distance);
            requestLayout();
        } else {
            Transiting = new RtmStationView(getContext(), routeNode, new Point(x, y));
            addView(Transiting);
        }
    }

    /**
     * 已经到达
     */
    private void drawArrived() {
		/*删除所有Item*/
        if (!items.isEmpty()) {
            // Leaves no browse-mode items behind the arrived view.
            removeAllViews();
            items.clear();
        }
        /*删除transiting*/
        if (Transiting != null) {
            removeView(Transiting);
            Transiting = null;
        }
        /*角度变化回调*/
        if (onAngleChange != null) {
            // Reports 0 while arrived, which is also the value for straight ahead.
            onAngleChange.onTermAngleChanged(0);
        }
        /*创建终点*/
        if (arrivedView == null) {
            // Built only once per arrival, from the route node's building, floor, nearby POI name
            // and coordinates.
            POI poi = new POI(routeNode.getBuildingId(), routeNode.getFloor(), routeNode.getNearPoiName(), routeNode.getX(), routeNode.getY());
            arrivedView = new RtmArrivedView(getContext(), poi);
            addView(arrivedView);
        }
    }

    /**
     * Centers each item and station view on the point set by the draw methods, centers the arrived
     * view in the padded content area, and stretches any other child, such as the action pad, over
     * the whole layout.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = super.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view instanceof RtmArItemView) {
                RtmArItemView arItemView = (RtmArItemView) getChildAt(i);
                int w = arItemView.getMeasuredWidth();
                int h = arItemView.getMeasuredHeight();
                int x = arItemView.getPosition().x;
                int y = arItemView.getPosition().y;
                // The bottom-right corner is stored on the item so selected() can build the pad's
                // Rect. Because w/2 truncates, an item with width 101 is laid out 100 pixels wide.
                arItemView.setRbPosition(x + w / 2, y + h / 2);
                arItemView.layout(arItemView.getPosition().x - w / 2, arItemView.getPosition().y - h / 2, arItemView.getRbPosition().x, arItemView
                        .getRbPosition().y);
            } else if (view instanceof RtmArrivedView) {
                RtmArrivedView arrivedView = (RtmArrivedView) getChildAt(i);
                int w = arrivedView.getMeasuredWidth();
                int h = arrivedView.getMeasuredHeight();
                int x = getWidth() / 2;
                int y = getMPaddingTop() + (height - getMPaddingTop() - getMPaddingBottom()) / 2;
                arrivedView.layout(x - w / 2, y - h / 2, x + w / 2, y + h / 2);

            } else if (view instanceof RtmStationView) {
                RtmStationView stationView = (RtmStationView) getChildAt(i);
                int w = stationView.getMeasuredWidth();
                int h = stationView.getMeasuredHeight();
                int x = stationView.getPosition().x;
                int y = stationView.getPosition().y;
                stationView.layout(x - w / 2, y - h / 2, stationView.getPosition().x + w / 2, stationView.getPosition().y + h / 2);
            } else {
                view.layout(0, 0, getWidth(), getHeight());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children are measured with this layout's own specs, before onLayout places them.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // Integer pixels per degree, so width 1000 gives wper 16 and the band covers only 960
        // pixels.
        wper = width / 60;
        // With height 1000 and padding 0/100, hper is 30, so the 30 distance steps fill the
        // content height.
        hper = (height - getMPaddingTop() - getMPaddingBottom()) / 30;
    }

    /**
     * 设置周边POI
     */
    public synchronized void setAroundPois(List<POI> mAroundPois) {
        // A list offered while drawing or locked is dropped entirely, not kept for later.
        if (isDrawing || doLock) {
            return;
        }
        // The caller's list is copied, so later changes to it do not affect what is drawn.
        this.mAroundPois.clear();
        this.mAroundPois.addAll(mAroundPois);
        drawAroundPois();
    }

    public void setEndRadius(int endRadius) {
        this.endRadius = endRadius;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * 设置地图角度
     */
    public synchronized void setMapAngle(float degree) {
        // Only stored; it takes effect on the next draw.
        this.mMapDegree = degree;
    }

    public void setOnActionClickCallBack(OnActionClickCallBack callBack) {
        this.callBack = callBack;
    }

    public void setOnTermAngleChangedCallBack(OnTermAngleChangedCallBack callBack) {
        onAngleChange = callBack;
    }

    /**
     * 设置推荐商户
     */
    public synchronized void setRecmdPois(List<POI> recmdPois) {
        // Used from the next drawAroundPois onward.
        this.recmdPois.clear();
        this.recmdPois.addAll(recmdPois);
    }

    public void setRouteNode(RouteNode routeNode) {
        // Neither setter triggers a redraw; the next handler message uses the new value.
        this.routeNode = routeNode;
    }

    public void updateLocation(RMLocation location) {
        this.rmLocation = location;
    }

    /**
     * 更新方向
     */
    public synchronized void updateSeneorDegree(float degree) {
        // Compares truncated degrees, so readings such as 10.2 and then 10.8 post nothing.
        if (mSensorDegree == (int) degree) {
            return;
        }
        this.mSensorDegree = (int) degree;
        if (!doLock) {
            // Each change posts its own message, and the messages are not merged, so every one
            // triggers a redraw.
            mRenderingHandler.sendEmptyMessageDelayed(MSG_UPDATE_DRAW, 10);
        }
    }

    /**
     * 计算人的方向与任意点的夹角
     *
     * @param direction1 方向角
     * @param direction2 地图角
     * @param pointX0    此时人的位置X
     * @param pointY0    此时人的位置Y
     * @param pointX1    固定点终点位置X
     * @param pointY1    固定点终点位置Y
     */
    public static float getLocAndPoiIncludedAngle(double direction1, double direction2, float pointX0, float pointY0, float pointX1, float pointY1) {
        // All four coordinates are made absolute, and the atan of |dy|/|dx| gives the acute angle
        // to the x axis.
        float absX0 = Math.abs(pointX0);
        pointY0 = Math.abs(pointY0);
        float absX1 = Math.abs(pointX1);
        pointY1 = Math.abs(pointY1);
        float y1minusY0 = Math.abs(pointY0 - pointY1);
        float x1minusX0 = Math.abs(absX0 - absX1);
        // When the points share an x or y value, none of the branches below match, and angle stays
        // 0.
        double tan = y1minusY0 / x1minusX0;
        double result = Math.atan(tan);
        double angle = 0;// 与正北的夹角
        // Each quadrant is mapped to a bearing. For a point at (0,0) and a target at (10,10), tan
        // is 1, result is 0.7854 rad, the 180/3.14 factor gives about 45.02, and angle is about
        // 135.02.
        if (pointX0 > pointX1 && pointY0 > pointY1)
            angle = 270 + result * (180 / 3.14);
        else if (pointX0 < pointX1 && pointY0 < pointY1)
            angle = 90 + result * (180 / 3.14);
        else if (pointX0 < pointX1 && pointY0 > pointY1)
            angle = 90 - result * (180 / 3.14);
        else if (pointX0 > pointX1 && pointY0 < pointY1)
            angle = 270 - result * (180 / 3.14);
        // 人的方向与方向角的夹角 人的方向-方向角
        double phi = direction1 + direction2 - angle;
        // Only results at or beyond ±310 are wrapped: 330 becomes -30 and -320 becomes 40, while
        // 200 stays 200.
        if (phi <= -310) {
            phi = 360 + phi;
        } else if (phi >= 310) {
            phi = phi - 360;
        }
        return (float) phi;
    }

    /**
     * 开始导航
     */
    public void enterNavi() {
        // The first terminus draw runs 4 ms later, without waiting for a sensor change.
        isInNaviMode = true;
        mRenderingHandler.sendEmptyMessageDelayed(MSG_UPDATE_DRAW, 4);
    }

    /**
     * 退出导航
     */
    public void exitNavi() {
        removeAllViews();
        // From here on, the handler draws around POIs again on its next message.
        isInNaviMode = false;
        // Cleared with the views they stand for, so the next drawing adds fresh ones.
        Transiting = null;
        arrivedView = null;
        items.clear();
    }

    /**
     * 选中某一元素
     */
    private void selected() {
        // The selected item is removed and re-added after the pad so that it draws above the pad's
        // overlay, since later children draw on top.
        doLock = true;
        removeView(selected);
        addView(rtmFansPad);
        addView(selected);
        // Example: position (360,570) and size 200x80 give the Rect 260,530,460,610.
        Rect rect = new Rect(selected.getPosition().x - selected.getWidth() / 2, selected.getPosition().y - selected.getHeight() / 2,
                selected.getRbPosition().x, selected.getRbPosition().y);
        rtmFansPad.setPosition(rect);
    }

    /**
     * 取消选中某一元素
     */
    private void unselect() {
        // Requires a current selection; it clears the check and lifts the lock so redraws resume.
        removeView(rtmFansPad);
        selected.setChecked(false);
        selected = null;
        doLock = false;
    }

    public void addActionView(RtmActionView actionView) {
        if (actionView != null) {
            // The action's click closes the pad, lifts the lock and reports the selected POI with
            // the action's tag. After this, selected still points at the item; only its checked
            // state is cleared.
            actionView.setOnClickCallBack(new RtmActionView.OnClickCallBack() {

                @Override
                public void onClick(String tag) {
                    rtmFansPad.setPosition(null);
                    removeView(rtmFansPad);
                    doLock = false;
                    if (selected == null) {
                        return;
                    }
                    selected.setChecked(false);
                    if (callBack != null) {
                        callBack.onActionClick(selected.getPoi(), tag);
                    }
                }
            });
            // Every action view goes into the one shared pad, so the count of added views sets the
            // fan's layout.
            rtmFansPad.addView(actionView);
        }
    }

    /**
     * These getters return the styleable padding read in the constructor, not View.getPaddingTop
     * or View.getPaddingBottom.
     */
    public int getMPaddingTop() {
        return pTop;
    }

    public int getMPaddingBottom() {
        return pBottom;
    }

    /**
     * 动作点击事件回调
     */
    public interface OnActionClickCallBack {
        public void onActionClick(POI poi, String tag);
    }

    /**
     * 终点角度变化回调（控制AR方向箭头UI）
     */
    public interface OnTermAngleChangedCallBack {
        /**
         * Receives either the value computed in drawTransiting or 0 on arrival.
         */
        public void onTermAngleChanged(float angle);
    }
}
