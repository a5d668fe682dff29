/*
 * A drawer-like ViewGroup that stacks its children and changes its own height by rewriting its
 * layout params. Children 0 and 1 form the header: headerHeight is their measured sum, and
 * expandedHeight is the bottom edge from the last layout. A touch that starts inside the header
 * either drags the height or, on a tap or release, runs HeightAnimator. HeightAnimator sends eight
 * step heights from a background thread. DrawerHandler applies every height on the thread that
 * built the view, snaps it to the header or expanded height, and flips onlyShowHeader, which
 * decides whether children after the second are shown.
 */
package com.veltara.mapkit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.veltara.mapkit.Styleable;

import java.lang.ref.WeakReference;

public class UISimpleDrawer extends ViewGroup {

    private  int width;
    private  int height;
    private int expandedHeight;// 展示全部内容的高度
    /**
     * The top coordinate from the last onLayout, halved when showHalf is set; a release compares
     * it with half of expandedHeight.
     */
    private int layoutHeight;

    /**
     * While true, onMeasure reports just the header height and onLayout hides every child after
     * index 1.
     */
    private boolean onlyShowHeader = true;
    private boolean showHalf = false;
    private int headerHeight = 0;// 抽屉布局A展示的高度
    private int firstChildHeight = 32;// 抽屉布局A的实际高度
    boolean touchInHeader = false;
    boolean expanded = false;
    Handler handler;
    PointF downPoint = new PointF();
    /**
     * 2dp in pixels. Field initializers run after the super constructor, so getContext is already
     * available here.
     */
    float touchSlop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,2,getContext().getResources().getDisplayMetrics());
    private long touchDownTime;// 手指按下的时间
    /**
     * Lets the handler flip onlyShowHeader once per snap: a snap to the header clears it, and a
     * snap to full height sets it again.
     */
    private boolean isCollapsing = true;
    public UISimpleDrawer(Context context) {
        this(context,null);
    }

    public UISimpleDrawer(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public UISimpleDrawer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.UISimpleDrawer);
        int icon = a.getResourceId(Styleable.UISimpleDrawer_hand_face, -1);
        a.recycle();
        initHandler();
    }



    private void initHandler() {
        handler = new DrawerHandler(this);
    }

    /**
     * Requires the view to have layout params from a parent. The expanded flag changes at once,
     * before any animation step arrives.
     */
    public void collapse(){
        LayoutParams layoutParams = getLayoutParams();
        // 高度动画
        new HeightAnimator(layoutParams.height,headerHeight).animate();
        expanded = false;
    }

    public void expand(){
        LayoutParams layoutParams = getLayoutParams();
        // 高度动画
        new HeightAnimator(layoutParams.height,expandedHeight).animate();
        expanded = true;
    }

    /**
     * Each animate call starts its own thread, so overlapping calls both post heights to the
     * handler.
     */
    class HeightAnimator{
        private int startHeight;
        private int targetHeight;

        public HeightAnimator(int startHeight,int targetHeight) {
            this.startHeight = startHeight;
            this.targetHeight = targetHeight;
        }

        public void animate(){
            // 高度动画：分8步，每步间隔30ms，通过handler改变高度
            new Thread(new Runnable() {
                int currentHeight = 0;
                @Override
                public void run() {
                    // Negative when collapsing: going from 500 to 100 moves by -50 per step.
                    int needChangeH = targetHeight - startHeight;
                    currentHeight = startHeight;
                    for (int i = 0; i < 8 ; i++) {
                        // Cleared on every step so that all children are laid out during the
                        // animation; the handler sets it again only when it snaps to the header.
                        onlyShowHeader = false;
                        // Integer division drops the remainder. Example: 100 to 503 steps by 50
                        // and ends at 500. The remainder is at most 7, so the 10px snap in
                        // handleMessage lands it on the target.
                        currentHeight += (needChangeH / 8);
                        Message message = handler.obtainMessage(0);
                        message.arg1 = currentHeight;
                        message.sendToTarget();
                        try {
                            // Eight steps of 30ms, so an animation lasts about 240ms.
                            Thread.sleep(30);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Static, holding the drawer through a WeakReference, so queued messages do not keep the
     * drawer alive; once the drawer has been collected, its messages are dropped.
     */
    private static class DrawerHandler extends Handler {

        WeakReference<UISimpleDrawer> drawerRef;

        DrawerHandler(UISimpleDrawer drawer) {
            this.drawerRef = new WeakReference<>(drawer);
        }
        @Override
        public void handleMessage(Message msg) {
            UISimpleDrawer drawer = drawerRef.get();
            if (drawer != null && msg.what == 0){
                LayoutParams layoutParams = drawer.getLayoutParams();
                if (layoutParams.height != msg.arg1){
                    layoutParams.height = msg.arg1;
                    // Snaps heights near the header: with headerHeight 100, a step of 105 becomes
                    // 100.
                    if (layoutParams.height <= (drawer.headerHeight + 10)){// 误差精度
                        layoutParams.height = drawer.headerHeight;
                        if (drawer.isCollapsing) {
                            drawer.onlyShowHeader = true;
                            drawer.isCollapsing = false;
                        }
                    }
                    if (layoutParams.height >= (drawer.expandedHeight - 10)){// 误差精度
                        layoutParams.height = drawer.expandedHeight;
                        if (!drawer.isCollapsing) {
                            drawer.onlyShowHeader = false;
                            drawer.isCollapsing = true;
                        }
                    }
                    // Requests a new measure and layout with the new height.
                    drawer.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * Straight-line distance between the two points.
     */
    static float distance(double x1, double y1, double x2, double y2){
        double x = x1 - x2;
        double y = y1 - y2;
        return ((float) Math.sqrt((x * x) + (y * y)));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The arguments are positions in the parent. With top 200 and bottom 1000 under showHalf,
        // layoutHeight becomes 100 and expandedHeight 500.
        if (showHalf){
            top /= 2;
            bottom /= 2;
            layoutHeight = top;
        }else {
            layoutHeight = top;
        }
        expandedHeight = bottom;

        int childCount = getChildCount();
        int childTop = 0;
        int childLeft = 0;
        for (int i = 0; i < childCount ; i++) {
            View child = getChildAt(i);
            if (i == 0) {
                // Uses the width saved in onSizeChanged and the firstChildHeight from the last
                // measure.
                child.layout(childLeft,childTop,width,firstChildHeight);
                childTop += firstChildHeight;
            }else if (i == 1) {
                int measuredHeight = child.getMeasuredHeight();
                child.layout(childLeft,firstChildHeight,width,firstChildHeight + measuredHeight);
                childTop += measuredHeight;
            }else {
                // Setting GONE during layout requests another pass, in which onMeasure skips these
                // children.
                if (onlyShowHeader){
                    child.setVisibility(GONE);
                }else{
                    child.setVisibility(VISIBLE);
                    // childTop does not advance in this branch, so every child after index 1 gets
                    // the same box, from childTop down to the view's bottom.
                    child.layout(childLeft,childTop,width,height);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int childCount = super.getChildCount();
        int totalHeight = 0;
        for (int i = 0; i < childCount ; i++) {
            View child = super.getChildAt(i);
            // 控件可能是GONE有些，所以getVisibility
            if (child.getVisibility() == GONE) continue;
            measureChild(child,widthMeasureSpec,heightMeasureSpec);
            int height = child.getMeasuredHeight();
            totalHeight += height;
            if (i == 0) {
                // A GONE child 0 leaves firstChildHeight at its previous value, which starts at
                // 32.
                firstChildHeight = height;
            }
            if (i == 1){
                headerHeight = firstChildHeight + height;
            }
        }

        // Keeps the height at least headerHeight and at most the spec size: with a header of 120,
        // children totalling 900 and a spec of 800 give 800, and a total of 90 gives 120.
        totalHeight = totalHeight < headerHeight ? headerHeight : (totalHeight < heightSpecSize ? totalHeight : heightSpecSize);

        setMeasuredDimension(widthSpecSize,onlyShowHeader ? headerHeight : totalHeight);// 只展示一个头部高度，其他时候完全展示
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        // width and height feed onLayout and the drag arithmetic in onTouchEvent.
        height = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only a press within headerHeight of the top starts a drawer gesture; any other press
            // goes to the default handling.
            if (event.getY() <= headerHeight) {
                touchDownTime = System.currentTimeMillis();
                touchInHeader = true;
                downPoint.set(event.getX(),event.getY());
                return true;
            }
            touchInHeader = false;
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (! touchInHeader){ return super.onTouchEvent(event); }
            float distance = distance(downPoint.x, downPoint.y, event.getX(), event.getY());// 滑动距离

            if (distance <= touchSlop){ return true; }// 滑动距离很短，不理会

            LayoutParams layoutParams = getLayoutParams();

            float touchHeight = height - event.getY();
            // The target is the distance from the finger to the view's bottom edge: height 800 and
            // y 300 give 500. Anything below the header height is clamped to headerHeight.
            int moveHeight = (int) (touchHeight < headerHeight ? headerHeight :  height - event.getY());

            if (layoutParams.height == moveHeight){
                return true;
            }
            onlyShowHeader = false;
            Message msg = handler.obtainMessage(0);
            msg.arg1 = moveHeight;
            msg.sendToTarget();
            return true;
        }

        else if (event.getAction() == MotionEvent.ACTION_UP){
            if (!touchInHeader){ return super.onTouchEvent(event); }
            float distance = distance(downPoint.x, downPoint.y, event.getX(), event.getY());// 滑动距离
            long currentTime = System.currentTimeMillis();
            // A tap is a move of at most touchSlop within 600ms, and it toggles the drawer
            // according to the expanded flag.
            if (distance <= touchSlop && (currentTime - touchDownTime) <= 600){// 点击事件
                if (! expanded) {
                    expand();
                }else {
                    collapse();
                }
                return true;
            }
            /*
            * 根据当前位置拉到最近的位置
            * */
            if (layoutHeight < (expandedHeight / 2)) {
                expand();
                return true;
            }
            collapse();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * This requests no layout; the new value applies at the next measure and layout.
     */
    public void setOnlyShowHeader(boolean onlyShowHeader) {
        this.onlyShowHeader = onlyShowHeader;
    }

    public void setShowHalf(boolean showHalf) {
        this.showHalf = showHalf;
    }
}
