/*
 * Builds a popup from an inflated layout once in the constructor, adds one clickable row per
 * addActionItem into the tracks group, and on show measures the whole layout to place it beside
 * the anchor, points the matching arrow at the anchor's centre and picks an entry animation. A row
 * click reports the row index and action id to the item listener and then dismisses. Every
 * dismissal, by a click or by a touch outside, reaches onDismiss and from there the dismiss
 * listener. Rows should be added before show, because show measures rootView with its rows to size
 * and place the popup.
 */
package com.obsatra.android.bills.trail.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obsatra.android.bills.trail.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup list of action items shown at an anchor view, with an arrow pointing at the anchor.
 * It opens below the anchor when there is room, above it otherwise. The orientation picks the
 * layouts: HORIZONTAL uses popup_horizontal and action_item_horizontal, VERTICAL uses
 * popup_vertical and action_item_vertical.
 */
public class QuickAction implements PopupWindow.OnDismissListener {

	/**
	 * Orientation values for the constructor; any value other than HORIZONTAL picks the vertical
	 * layouts.
	 */
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private Context context;
	private LayoutInflater inflater;
	private PopupWindow window;
	private View rootView;
	private ImageView arrowUp;
	private ImageView arrowDown;
	private ViewGroup tracks;
	private View scroller;
	private Animation trackAnim;

	private OnActionItemClickListener itemClickListener;
	private OnDismissListener dismissListener;

	/**
	 * Kept in add order, so an index here matches the pos that a row click reports.
	 */
	private List<ActionItem> actionItems = new ArrayList<ActionItem>();

	private int orientation;

	public QuickAction(Context context, int orientation) {
		this.context = context;
		this.orientation = orientation;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		window = new PopupWindow(context);
		// A touch outside the popup closes it and is consumed; other touches go on to the window
		// as usual. Outside touches only arrive because show makes the window outside-touchable.
		window.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					window.dismiss();
					return true;
				}
				return false;
			}
		});
		window.setOnDismissListener(this);

		// Inflated with no parent, so the root gets no layout params from the XML; the
		// WRAP_CONTENT params set below give it size rules for measuring.
		rootView = inflater.inflate(orientation == HORIZONTAL ? R.layout.popup_horizontal
				: R.layout.popup_vertical, null);
		tracks = (ViewGroup) rootView.findViewById(R.id.tracks);
		arrowDown = (ImageView) rootView.findViewById(R.id.arrow_down);
		arrowUp = (ImageView) rootView.findViewById(R.id.arrow_up);
		scroller = rootView.findViewById(R.id.scroller);
		rootView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		trackAnim = AnimationUtils.loadAnimation(context, R.anim.rail);
	}

	public ActionItem getActionItem(int index) {
		return actionItems.get(index);
	}

	/**
	 * Adds a row for the item. A click reports the item's position and action id to the
	 * listener and closes the popup.
	 */
	public void addActionItem(ActionItem action) {
		actionItems.add(action);

		View container = inflater.inflate(orientation == HORIZONTAL ? R.layout.action_item_horizontal
				: R.layout.action_item_vertical, null);
		TextView text = (TextView) container.findViewById(R.id.tv_title);
		text.setText(action.getTitle());
		if (action.getTextColor() != 0)
			text.setTextColor(action.getTextColor());

		// Captured per row as the index this item just took in actionItems, e.g. 0 for the first
		// row, so the listener can pass it to getActionItem.
		final int pos = actionItems.size() - 1;
		final int actionId = action.getActionId();

		container.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null)
					itemClickListener.onItemClick(QuickAction.this, pos, actionId);
				// Runs whether or not a listener is set, so every row click closes the popup.
				window.dismiss();
			}
		});
		container.setFocusable(true);
		container.setClickable(true);

		tracks.addView(container);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		dismissListener = listener;
	}

	/**
	 * Shows the popup below the anchor, or above it when the space below is too small.
	 */
	public void show(View anchor) {
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setWidth(LayoutParams.WRAP_CONTENT);
		window.setHeight(LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.setContentView(rootView);

		// The anchor's bounds in screen pixels, the same coordinates showAtLocation takes with
		// NO_GRAVITY.
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
				location[1] + anchor.getHeight());

		// Measured with no limits to learn the full size of the rows and arrows; this also gives
		// arrowUp the measured width that showArrow and setAnimationStyle read.
		rootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int rootHeight = rootView.getMeasuredHeight();
		int rootWidth = rootView.getMeasuredWidth();

		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

		int xPos;
		int arrowPos;
		// Too wide to start at the anchor's left, so the popup's right edge is aligned with the
		// anchor's right and clamped at 0. Screen 1080, anchor left 900 and width 100, popup 300:
		// xPos 700, arrow at 950 - 700 = 250.
		if ((anchorRect.left + rootWidth) > screenWidth) {
			xPos = anchorRect.left - (rootWidth - anchor.getWidth());
			xPos = (xPos < 0) ? 0 : xPos;
			arrowPos = anchorRect.centerX() - xPos;
		} else {
			// Centred on an anchor wider than the popup, otherwise started at the anchor's left
			// edge.
			if (anchor.getWidth() > rootWidth)
				xPos = anchorRect.centerX() - (rootWidth / 2);
			else
				xPos = anchorRect.left;
			arrowPos = anchorRect.centerX() - xPos;
		}

		int dyTop = anchorRect.top;
		int dyBottom = screenHeight - anchorRect.bottom;
		// Above only when there is more room above than below and the popup does not fit below.
		// Screen height 2000, anchor top 1500 and bottom 1600, popup 700: dyTop 1500, dyBottom
		// 400, so it opens above at y 800.
		boolean onTop = dyTop > dyBottom && rootHeight > dyBottom;

		int yPos;
		if (onTop) {
			// Taller than the space above: placed at y 15 with the scroll area cut to dyTop less
			// the anchor height. Below, the scroll area is cut to dyBottom when the popup does not
			// fit.
			if (rootHeight > dyTop) {
				yPos = 15;
				scroller.getLayoutParams().height = dyTop - anchor.getHeight();
			} else {
				yPos = anchorRect.top - rootHeight;
			}
		} else {
			yPos = anchorRect.bottom;
			if (rootHeight > dyBottom)
				scroller.getLayoutParams().height = dyBottom;
		}

		// arrowPos is relative to the popup's left edge, while the animation is chosen from the
		// anchor centre in screen pixels.
		showArrow(onTop ? R.id.arrow_down : R.id.arrow_up, arrowPos);
		setAnimationStyle(screenWidth, anchorRect.centerX(), onTop);

		window.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
		tracks.startAnimation(trackAnim);
	}

	/**
	 * Picks the grow animation by where the arrow sits: left quarter, middle or right quarter of
	 * the screen, popping up when the popup is above the anchor and down when below.
	 */
	private void setAnimationStyle(int screenWidth, int requestedX, boolean onTop) {
		// Screen 1080 gives bounds of 270 and 810: an anchor centre of 950 with a 40-pixel arrow
		// gives 930, the right-hand style.
		int arrowPos = requestedX - arrowUp.getMeasuredWidth() / 2;

		if (arrowPos <= screenWidth / 4) {
			window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left
					: R.style.Animations_PopDownMenu_Left);
		} else if (arrowPos < 3 * (screenWidth / 4)) {
			window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center
					: R.style.Animations_PopDownMenu_Center);
		} else {
			window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right
					: R.style.Animations_PopDownMenu_Right);
		}
	}

	/**
	 * Shows the arrow on the side facing the anchor, centred over requestedX, and hides the
	 * other one.
	 */
	private void showArrow(int whichArrow, int requestedX) {
		View showArrow = (whichArrow == R.id.arrow_up) ? arrowUp : arrowDown;
		View hideArrow = (whichArrow == R.id.arrow_up) ? arrowDown : arrowUp;

		// arrowUp's width serves both arrows.
		int arrowWidth = arrowUp.getMeasuredWidth();

		showArrow.setVisibility(View.VISIBLE);
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow.getLayoutParams();
		param.leftMargin = requestedX - arrowWidth / 2;

		// INVISIBLE rather than GONE keeps the hidden arrow's space in the layout.
		hideArrow.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onDismiss() {
		if (dismissListener != null)
			dismissListener.onDismiss();
	}

	public interface OnActionItemClickListener {
		public abstract void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener {
		public abstract void onDismiss();
	}
}
