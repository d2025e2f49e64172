/*
 * Puts a transparent frame over the map's own view so that touch-down and touch-up events can be
 * reported to one registered listener. The frame's dispatchTouchEvent reads the listener stored by
 * setListener on each event and always hands the event on to the normal dispatch afterwards, so
 * the map underneath still receives every gesture.
 */
package com.telvinor.android.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.SupportMapFragment;

public class WorkaroundMapFragment extends SupportMapFragment {
	private OnTouchListener mListener;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
		// The cast on the addView call below requires this view to be a ViewGroup, since the
		// overlay is added as its last child.
		final View layout = super.onCreateView(inflater, parent, savedInstanceState);

		final FragmentActivity activity = getActivity();
		final TouchableWrapper frameLayout = new TouchableWrapper(activity);

		// A transparent background keeps the map visible beneath the full-size overlay.
		frameLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));

		((ViewGroup) layout).addView(frameLayout,
			new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		return layout;
	}

	public static WorkaroundMapFragment newInstance() {
		return new WorkaroundMapFragment();
	}

	/**
	 * A non-static inner class, so each wrapper reads the listener field of the fragment that
	 * created it.
	 */
	public class TouchableWrapper extends FrameLayout {

		public TouchableWrapper(final Context context) {
			super(context);
		}

		@Override
		public boolean dispatchTouchEvent(final MotionEvent event) {

			// With no listener the event goes straight to the normal dispatch.
			if(mListener == null){
				return super.dispatchTouchEvent(event); }

			// Only down and up trigger the callback, so a simple tap calls it twice; moves and
			// cancels do not call it.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mListener.onTouch();
					break;

				case MotionEvent.ACTION_UP:
					mListener.onTouch();
					break;
				default:
					break;
			}

			return super.dispatchTouchEvent(event);
		}
	}

	public interface OnTouchListener {
		void onTouch();
	}

	/**
	 * Can be called at any time, because the wrapper reads the field on each event; passing null
	 * stops the callbacks.
	 */
	public void setListener(OnTouchListener listener) {
		mListener = listener;
	}
}
