/*
 * Shows a short, vertically centered message toast built from a custom layout with a text field
 * and an optional icon. makeText inflates the layout and fills in the text. showTips keeps one
 * static toast, creating it on first use and reusing it afterwards, and after show() pushes the
 * new icon and text into its views. setIcon and setText write straight into the inflated layout
 * and throw when the toast lacks that view.
 */
package com.solrotro.libnar;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * <p>
 * 悬浮提示信息
 * </p>
 */
public class TipsToast extends Toast {

    public TipsToast(Context context) {
        super(context);
    }

    /**
     * Resolves the resource to text and delegates to the CharSequence overload.
     */
    public static TipsToast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getResources().getText(resId), duration);
    }

    public static TipsToast makeText(Context context, CharSequence s, int duration) {

        TipsToast result = new TipsToast(context);
        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, since the toast holds the view.
        View layoutView = inflate.inflate(R.layout.v_ar_tips_lay, null);
        TextView tv = layoutView.findViewById(R.id.tips_msg);
        tv.setText(s);
        result.setView(layoutView);
        // Vertical centering only, with no x or y offset.
        result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        result.setDuration(duration);
        return result;
    }
    /**
     * One shared toast reused by both showTips overloads. It is created with the application
     * context of the first call, so it holds no screen, and later calls keep that instance.
     */
    static TipsToast tipsToast;
    public static void showTips(Context context, int icon, int strId){
        if (tipsToast != null) {
            // 4.0以下版本先cancel
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                tipsToast.cancel();
            }
        } else {
            tipsToast = makeText(context.getApplicationContext(), strId, Toast.LENGTH_SHORT);
        }
        // Icon and text are set on the shared view after show(), so a reused toast displays the
        // latest message. On the first call makeText has already filled in the text.
        tipsToast.show();
        tipsToast.setIcon(icon);
        tipsToast.setText(strId);
    }
    public static void showTips(Context context, int icon, String msg){
        if (tipsToast != null) {
            // 4.0以下版本先cancel
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                tipsToast.cancel();
            }
        } else {
            tipsToast = makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        }
        tipsToast.show();
        tipsToast.setIcon(icon);
        tipsToast.setText(msg);
    }
    public void setIcon(int icon) {
        // -1 is the value for keeping whatever icon the layout already shows.
        if (icon == -1)
            return;
        if (getView() == null) {
            throw new RuntimeException(
                    "This Toast was not created with Toast.makeText()");
        }

        ImageView tv = getView().findViewById(R.id.tips_icon);
        if (tv == null) {
            throw new RuntimeException(
                    "This Toast was not created with Toast.makeText()");
        }
        tv.setImageResource(icon);
    }
    /**
     * Writes into the custom tips_msg field rather than the standard toast text. The view and
     * field must come from makeText's layout, or a RuntimeException is thrown.
     */
    @Override
    public void setText(CharSequence s) {
        if (getView() == null) {
            throw new RuntimeException(
                    "This Toast was not created with Toast.makeText()");
        }

        TextView tv = getView().findViewById(R.id.tips_msg);
        if (tv == null) {
            throw new RuntimeException(
                    "This Toast was not created with Toast.makeText()");
        }
        tv.setText(s);
    }
}
