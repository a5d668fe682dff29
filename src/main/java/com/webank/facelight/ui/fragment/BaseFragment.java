/*
 * Base for fragments that share one layout holding a title bar and a content container.
 * onCreateView inflates that layout and caches the inflater, the container and the title bar, then
 * calls the subclass's initViews. The view helpers therefore work only from initViews onward;
 * before that, contentLayout is null.
 */
package com.webank.facelight.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.webank.facelight.ui.component.TitleBar;

import face.sdk.refs.IdRefs;
import face.sdk.refs.LayoutRefs;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
	private TitleBar titleBar;

	public <T> T findView(int resId) {
		// The cast is unchecked, so a wrong target type fails with ClassCastException at the
		// caller's assignment.
		return (T) contentLayout.findViewById(resId);
	}

	public <T extends View> T findClickableView(int resId) {
		View view = contentLayout.findViewById(resId);
		// Clicks are routed to this fragment's onClick.
		view.setOnClickListener(this);
		return (T) view;
	}

	public View inflateAndAddView(int resId) {
		View view = inflater.inflate(resId, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		contentLayout.addView(view);
		// Returns the container, not the newly inflated view.
		return this.contentLayout;
	}

	public abstract void initViews();

	public void hideTitleBar() {
		titleBar.setVisibility(View.GONE);
	}

	private LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		View rootView = inflater.inflate(LayoutRefs.wbcf_base_fragment_layout, container, false);
		contentLayout = rootView.findViewById(IdRefs.wbcf_contain);
		// findView searches within contentLayout, so the title bar must sit inside the
		// wbcf_contain container to be found.
		titleBar = findView(IdRefs.wbcf_title_bar);
		initViews();
		return rootView;
	}

	private LinearLayout contentLayout;
}
