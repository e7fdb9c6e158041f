/*
 * Shows a popover of child buttons for an XButton inside popLayout and removes it again. The first
 * popOut builds the view tree once: it decides whether the bubble sits below or above the sender,
 * moves contentRect there, adds a PopOverView for the dimmed backdrop and arrow, and fills a
 * horizontal LinearLayout with the sender's child buttons; later calls reuse the cached
 * popOverViewGroup. A touch outside contentRect or a call to dismissPopOverView detaches it and
 * hides popWindow.
 */
package prirefen.userpad;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class PopOverController {

	Context context;
	XButton senderButton;
	/**
	 * Arrives holding the wanted size; popOut replaces it with the positioned rectangle that the
	 * touch listener tests against.
	 */
	Rect contentRect;
	ArrayList<XButton> buttonGroup;

	/**
	 * isShowing blocks a second popOut until dismissal; isShowingOff stops one outside touch
	 * sequence from dismissing twice.
	 */
	boolean isShowing = false;
	boolean isShowingOff = false;

	private RelativeLayout popOverViewGroup;

	ViewGroup mainView;
	ViewGroup backView;

	PopOverView popOverView;

	RelativeLayout popWindow;
	ViewGroup popLayout;

	// 弹出和消失的动画
	AlphaAnimation popOutAnimation;
	AlphaAnimation dismissPopAnimation;

	// isArrowUp是箭头是朝上的还是朝下的
	boolean isArrowUp;

	public PopOverController(Context context, ViewGroup backView,
			XButton senderButton, Rect contentRect,
			RelativeLayout popWindow, ViewGroup popLayout, ViewGroup mainView) {
		bSupportAnimated = false;
		this.context = context;
		this.backView = backView;
		this.senderButton = senderButton;
		this.contentRect = contentRect;
		this.popWindow = popWindow;
		this.popLayout = popLayout;
		this.mainView=mainView;

		popOutAnimation = new AlphaAnimation(0.0f, 1.0f);
		popOutAnimation.setDuration(300);
		popOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				popOverViewGroup.setVisibility(View.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});

		dismissPopAnimation = new AlphaAnimation(1.0f, 0.0f);
		dismissPopAnimation.setDuration(300);
		dismissPopAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				isShowing = false;
				isShowingOff = false;
				popOverViewGroup.setVisibility(View.INVISIBLE);
				PopOverController.this.popLayout
						.removeView(popOverViewGroup);
				popWindow.setVisibility(View.INVISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
	}

	/**
	 * Last controller that popped out; dismissal does not clear it.
	 */
	static PopOverController currentPop; // 当前一次弹出的视图
	private final boolean bSupportAnimated;

	
	// 弹出按钮的容器
	LinearLayout innerView;


	/**
	 * 弹出按钮
	 * 
	 * @param animated true时播放弹出动画
	 */
	public void popOut(boolean animated) {

		if (isShowing == true) {
			return;
		}

		isShowing = true;
		currentPop = this;
		popWindow.setVisibility(View.VISIBLE);

		if (popOverViewGroup == null) {

			// 画面根据密度进行相应的调整
			Resources rs = context.getResources();
			// Overwrites the app-wide display density with the number in R.string.density before
			// any dimension is read, so the dp values below convert with it; a non-numeric string
			// makes Float.valueOf throw NumberFormatException.
			rs.getDisplayMetrics().density = Float.valueOf(rs.getString(R.string.density)); // 密度调整

			int popButtonWidth = (int) context.getResources().getDimension(
					R.dimen.smallButtonWidth);

			int popButtonHeight = (int) context.getResources().getDimension(
					R.dimen.smallButtonHeight);

			int popButtonMargin = (int) context.getResources().getDimension(
					R.dimen.smallButtonMargin);

			int popOverViewArrowLength = (int) context.getResources()
					.getDimension(R.dimen.arrowLength);

			int popOverViewViewBoundSize = (int) context.getResources()
					.getDimension(R.dimen.boundSize);

			int innerViewBoundSize = (int) context.getResources()
					.getDimension(R.dimen.innerViewBoundSize);

			// 获取可用尺寸。
			Window window = ((Activity) context).getWindow();
			Rect outRect = new Rect();
			window.getDecorView().getWindowVisibleDisplayFrame(outRect);

			// 初始化应弹视图
			popOverViewGroup = new RelativeLayout(context);

			// Example: mainView top 50, button bottom 300, arrow 20, content height 200 and bound
			// 10 sum to 50+300+20+200+20 = 590; in a 560-pixel visible frame that overflows, so
			// the bubble goes above the button with its arrow pointing down.
			if (mainView.getTop() + senderButton.getBottom()
					+ popOverViewArrowLength + contentRect.height()
					+ popOverViewViewBoundSize * 2 > outRect.height()) {
				isArrowUp = false;
			} else {
				isArrowUp = true;
			}

			if (isArrowUp == true) {
				// Below the button: the rectangle starts one arrow length under the sender's
				// bottom edge, keeps its height and is inset by the bound on both sides.
				contentRect = new Rect(popOverViewViewBoundSize,
						mainView.getTop() + senderButton.getBottom()
								+ popOverViewArrowLength,
						contentRect.right - popOverViewViewBoundSize,
						contentRect.height() + mainView.getTop()
								+ senderButton.getBottom()
								+ popOverViewArrowLength);
			} else {
				// Above the button: the bottom sits one arrow length over the sender's top, so
				// with button top 250 from the example it spans 80 to 280.
				contentRect = new Rect(popOverViewViewBoundSize,
						mainView.getTop() + senderButton.getTop()
								- popOverViewArrowLength
								- contentRect.height(), contentRect.right
								- popOverViewViewBoundSize, mainView.getTop()
								+ senderButton.getTop()
								- popOverViewArrowLength);
			}

			PopOverView popOverView = new PopOverView(context, popOverViewGroup,
					senderButton, contentRect, popOverViewArrowLength,
					mainView, isArrowUp);
			popOverViewGroup.addView(popOverView);

			// 创建控件list的容器
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(contentRect.width()
					- innerViewBoundSize * 2, contentRect.height()
					- innerViewBoundSize * 2);
			innerView = new LinearLayout(context);
			innerView.setGravity(Gravity.CENTER_VERTICAL);
			lp.leftMargin = contentRect.left + innerViewBoundSize;
			lp.topMargin = contentRect.top + innerViewBoundSize;
			innerView.setLayoutParams(lp);
			innerView.setBackgroundColor(Color.BLACK);
			innerView.setOrientation(LinearLayout.HORIZONTAL);

			// 创建控件list
			int menuCenterX = mainView.getLeft()
					+ (senderButton.getLeft() + senderButton.getRight()) / 2;

			// Buttons come from image pairs, so 6 images give 3 buttons; with width 60 and margin
			// 10 the row is 3*70-10 = 200, and a centre of 300 puts the first button at 200. An
			// odd image count drops the last image.
			int totalMenuWidth = senderButton.buttonGroupImages.size() / 2
					* (popButtonWidth + popButtonMargin) - popButtonMargin;

			int firstButtonLeft = menuCenterX - totalMenuWidth / 2;

			int lastButtonRight = firstButtonLeft + popButtonMargin
					+ totalMenuWidth;

			// Continuing the example, lastButtonRight is 410; if width plus bound is 400 the row
			// shifts left to 200-410+390-10 = 170, and the next check keeps it inside the inner
			// left edge.
			if (lastButtonRight > contentRect.width() + popOverViewViewBoundSize) {
				firstButtonLeft = firstButtonLeft - lastButtonRight
						+ contentRect.width() - popOverViewViewBoundSize;
			}

			if (firstButtonLeft < contentRect.left + popButtonMargin
					+ innerViewBoundSize) {
				firstButtonLeft = contentRect.left + popButtonMargin
						+ innerViewBoundSize;
			}

			// A sender that already has child buttons keeps them; otherwise they are built here
			// and stored in its buttonGroup, which therefore has to be a non-null list.
			if (senderButton.buttonGroup != null
					&& senderButton.buttonGroup.size() > 0) {

			} else {
				for (int index = 0; index < senderButton.buttonGroupImages
						.size(); index += 2) {
					XButton button = new XButton(context);

					LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(popButtonWidth,
							popButtonHeight);
					if (index == 0) { // 第一个按钮
						// Converts the absolute first-button x into a margin from innerView's left
						// edge; later buttons are spaced by the margin alone.
						lp1.setMargins(firstButtonLeft
								- (contentRect.left + innerViewBoundSize), 0, 0,
								0);
					} else {
						lp1.setMargins(popButtonMargin, 0, 0, 0);
					}

					button.setLayoutParams(lp1);

					// 类型3的按钮子菜单需要设置按钮状态
					if (senderButton.xButtonType == 3) {
						// Children of a type 3 sender get type 4, and the one whose pair number
						// equals the sender's value starts in state 1; other senders get type 1
						// children.
						button.xButtonType = 4;
						if (senderButton.value == index / 2) {
							button.setValueForState(1);
						}
					} else {
						button.xButtonType = 1;
					}

					Drawable d = context.getResources()
							.getDrawable(senderButton.buttonGroupImages
									.get(index));
					button.setBackgroundDrawable(d);
					// The child takes both images of its pair, and its message and index come from
					// pair number index/2.
					button.imageGroup.add(senderButton.buttonGroupImages.get(index));
					button.imageGroup.add(senderButton.buttonGroupImages.get(index+1));
					button.parentButton = senderButton;
					button.messageId = senderButton.messageGroup.get(index/2);
					button.buttonIndex = (index/2);
					senderButton.buttonGroup.add(button);
				}
			}

			for (final XButton button : senderButton.buttonGroup) {
				innerView.addView(button);
			}

			popOverViewGroup.addView(innerView); // 加上控件矩阵

			// Only touches outside contentRect, while shown and not already leaving, dismiss the
			// popover; returning false leaves every touch unconsumed.
			popOverViewGroup.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (isShowing == true && isShowingOff == false) {
						if (contentRect.contains((int) event.getX(),
								(int) event.getY()) == false) {
							isShowingOff = true;

							dismissPopOverView(true);
						}
					}
					return false;
				}
			});

			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(outRect.width(),
					outRect.height());
			popOverViewGroup.setLayoutParams(lp2);
		}

		// Clears popLayout first so only this popover is shown there.
		popLayout.removeAllViews();
		popLayout.addView(popOverViewGroup);
		popOverViewGroup.setVisibility(View.VISIBLE);

		if (animated == true) {
			popOverViewGroup.startAnimation(popOutAnimation);
		}
	}


	/**
	 * Resets both flags so popOut can show it again and keeps the cached view group; a controller
	 * that never popped out does nothing.
	 */
	public void dismissPopOverView(boolean animated) {
		if (popOverViewGroup != null) {
			isShowing = false;
			isShowingOff = false;
			
			popLayout.removeView(popOverViewGroup);
			// 将popWindow的visibility改为invisible
			popWindow.setVisibility(View.INVISIBLE);

		}

	}
}
