package com.veltara.mapkit.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltara.mapkit.LayoutIds;
import com.veltara.mapkit.ViewIds;

/**
 * 替代Toast直接提供的接口。<br>
 * 增加了对图标的支持，可以同时提供图标和文本内容。
 */
@SuppressLint({ "NewApi", "ShowToast" })
public class CustomToast extends Toast {
	// One toast is shared across calls, built on the application context of the first call so that
	// it holds no screen.
	static CustomToast currentToast = null;

	public CustomToast(Context context) {
		super(context);
	}

	// Reuses the shared toast and changes only the icon and text. The context is used only when no
	// toast exists yet. Before API 14 the old toast is cancelled first. An icon of -1 keeps the
	// current icon.
	public static void show(final Context context, final int messageIcon, final int messageText) {
		if (currentToast != null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				currentToast.cancel();
			}
		} else {
			currentToast = makeText(context.getApplicationContext(), messageText, Toast.LENGTH_SHORT);
		}
		currentToast.show();
		currentToast.setIcon(messageIcon);
		currentToast.setText(messageText);
	}

	// Same as the resource-id overload, but takes literal text.
	public static void show(final Context context, final int messageIcon, final String messageText) {
		if (currentToast != null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				currentToast.cancel();
			}
		} else {
			currentToast = makeText(context.getApplicationContext(), messageText, Toast.LENGTH_SHORT);
		}
		currentToast.show();
		currentToast.setIcon(messageIcon);
		currentToast.setText(messageText);
	}

	/**
	 * Make a standard toast that just contains a text view.
	 * 
	 * @param context
	 *            The context to use. Usually your {@link android.app.Application} or
	 *            {@link android.app.Activity} object.
	 * @param resId
	 *            The resource id of the string resource to use. Can be formatted text.
	 * @param duration
	 *            How long to display the message. Either {@link #LENGTH_SHORT} or {@link #LENGTH_LONG}
	 */
	public static CustomToast makeText(Context context, int resId, int duration) {
		return makeText(context, context.getResources().getText(resId), duration);
	}

	/**
	 * Make a standard toast that just contains a text view.
	 * 
	 * @param context
	 *            The context to use. Usually your {@link android.app.Application} or {@link android.app.Activity}
	 *            object.
	 * @param text
	 *            The text to show. Can be formatted text.
	 * @param duration
	 *            How long to display the message. Either {@link #LENGTH_SHORT} or {@link #LENGTH_LONG}
	 * 
	 */
	@SuppressWarnings("deprecation")
	public static CustomToast makeText(Context context, CharSequence text, int duration) {
		CustomToast result = new CustomToast(context);

		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout must contain tips_msg and tips_icon, because setText and setIcon throw if
		// either is missing. It is inflated without a parent, so the root's layout params are not
		// applied.
		View v = inflate.inflate(LayoutIds.mapkit_v_tips_lay, null);
		TextView tv = v.findViewById(ViewIds.tips_msg);
		tv.setText(text);

		result.setView(v);
		result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		result.setDuration(duration);

		return result;
	}

	/**
	 * Update the icon in a Toast that was previously created using one of the makeText() methods.
	 * 
	 * @param messageIcon
	 *            The drawable resource id of the new icon, or -1 to leave the icon unchanged.
	 */
	public void setIcon(int messageIcon) {
		if (-1 == messageIcon) {
			return;
		}
		View v = getView();
		if (v == null) {
			// getView() is null only when no view was set, which makeText always does.
			throw new RuntimeException("This Toast was not created with Toast.makeText()");
		}

		ImageView image = v.findViewById(ViewIds.tips_icon);
		if (image == null) {
			throw new RuntimeException("This Toast was not created with Toast.makeText()");
		}
		image.setImageResource(messageIcon);
	}

	/**
	 * Update the text in a Toast that was previously created using one of the makeText() methods.
	 * 
	 * @param s
	 *            The new text for the Toast.
	 */
	@Override
	public void setText(CharSequence s) {
		View v = getView();
		if (v == null) {
			throw new RuntimeException("This Toast was not created with Toast.makeText()");
		}

		// Looks up tips_msg again on each call, so it works on the shared toast after its first
		// show.
		TextView tv = v.findViewById(ViewIds.tips_msg);
		if (tv == null) {
			throw new RuntimeException("This Toast was not created with Toast.makeText()");
		}
		tv.setText(s);
	}
}
