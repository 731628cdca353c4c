/*
 * Draws a draggable floating ball inside a RelativeLayout and opens a popup menu when it is
 * tapped. Its position is held in left and top margins, which start at one of six edge positions
 * and are then changed by dragging, snapping to the nearer side and a timed half-hide. Touch down
 * cancels the half-hide timer and records the start point. Each move shifts and clamps the
 * margins, and dropping the finger in a small box at the centre hides the parent container once.
 * Touch up shows the menu if the finger barely moved, or snaps the ball otherwise; either path, or
 * the menu closing, starts the 5-second timer again. The screen-size fields start from display
 * metrics, and touch down and autoEdge later replace them with the grandparent's size.
 */
package com.valtavo.msdk.custom.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.image.SdkManager;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;
import com.startobj.util.log.SOLogUtil;

public class MenuBallImageView extends ImageView {

	private Context mContext;
	private final static String TAG = MenuBallImageView.class.getName();

	// 起点坐标
	private int mFirstX, mFirstY;
	// 移动终点坐标
    private int mLastX,mLastY;
    //上次位置
	private int mLastMarginLeft,mLastMarginTop;
	// 横屏
	private boolean mIsScreenLandscape;
	// 底部虚拟按键高度
	private int mVirtualBarHeigh;
	// 左上角的点:100 左边中点：101 左下角的点：102 右上角的点：103 右边中点：104 右下角的点：105
	public static final int LEFT_TOP = 100;
	/**
	 * The six position constants are accepted only by the constructor. Any other value makes
	 * initCoordinate throw.
	 */
	public static final int LEFT_CENTER = 101;
	public static final int LEFT_BOTTOM = 102;
	public static final int RIGHT_TOP = 103;
	public static final int RIGHT_CENTER = 104;
	public static final int RIGHT_BOTTOM = 105;

	private DisplayMetrics metrics;

	// 悬浮球的大小
	private int mBallsize = 0;
	// 悬浮球的位置
	private int mMarginLeft = 0;
	/**
	 * Margins are in pixels, relative to the parent's top-left corner. The left margin can go
	 * negative, or past the right edge, when the ball is half-hidden.
	 */
	private int mMarginTop = 0;
	private int mMarginRight = 0;
	private int mScreenWidth;
	private int mScreenHeight;

	// 弹窗需要展示的界面
	private LinearLayout mMenuLayout;
	// 弹窗需要展示的界面的width
	protected int mMenuLayoutWidth;
	// 弹窗界面
	public PopupWindow popupWindow = null;

	/**
	 * The view sets RelativeLayout.LayoutParams on itself, and the touch code casts its parent to
	 * RelativeLayout, so it must be added to a RelativeLayout.
	 */
	public MenuBallImageView(Context context, int position) {
		super(context);

		initView(context, position);
	}

	private void initView(Context context, int position) {
		this.mContext = context;

		// 42 dp in pixels; at density 3.0 this is 126 px, the size used in the examples below.
		mBallsize = SODensityUtil.dip2px(mContext, 42);

		// Must run before initCoordinate, which computes margins from mScreenWidth and
		// mScreenHeight. setLocation then applies those margins.
		obtainScreenValue();

		initCoordinate(position);

		setLocation();

		setBackgroundResource(SOCommonUtil.getRes4Dra(mContext, "xp_bubble_normal"));

		// 5秒后没有操作变为幽灵状态
		ghostViewHandler.sendEmptyMessageDelayed(0, 5000);
	}

	/**
	 * 设置悬浮球坐标
	 */
	private void setLocation() {
		// A square of mBallsize pixels pinned to the parent's top-left corner and moved only
		// through its margins. The bottom margin is always 0.
		RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(mBallsize, mBallsize);
		leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		leftParams.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
		setLayoutParams(leftParams);
	}

	/**
	 * 获取屏幕宽高
	 */
	private void obtainScreenValue() {
		mIsScreenLandscape = SODensityUtil.isScreenLandscape(mContext);

		mVirtualBarHeigh =  SODensityUtil.getVirtualBarHeigh(mContext);

        // The metrics are read only while a size is still 0. Afterwards the sizes come from the
        // grandparent's measured size.
        if (mScreenHeight == 0 || mScreenWidth == 0) {
    		metrics = mContext.getResources().getDisplayMetrics();
    		mScreenWidth = metrics.widthPixels;
        	mScreenHeight = metrics.heightPixels;
        }
	}

	/**
	 * 初始化位置
	 * 
	 * @param position
	 */
	private void initCoordinate(int position) {
		// Worked example with a 1080x1920 screen and a 126 px ball: LEFT_CENTER gives top = 960 -
		// 63 = 897, and RIGHT_BOTTOM gives left = 954 and top = 1794.
		switch (position) {
		case LEFT_TOP:
			mMarginTop = 0;
			mMarginLeft = 0;
			break;

		case LEFT_CENTER:
			mMarginLeft = 0;
			mMarginTop = mScreenHeight / 2 - mBallsize / 2;
			break;

		case LEFT_BOTTOM:
			mMarginLeft = 0;
			mMarginTop = mScreenHeight - mBallsize;
			break;

		case RIGHT_TOP:
			mMarginTop = 0;
			mMarginLeft = mScreenWidth - mBallsize;
			mMarginRight = 0;
			break;

		case RIGHT_CENTER:
			mMarginTop = mScreenHeight / 2 - mBallsize / 2;
			mMarginLeft = mScreenWidth - mBallsize;
			mMarginRight = 0;
			break;

		case RIGHT_BOTTOM:
			mMarginTop = mScreenHeight - mBallsize;
			mMarginLeft = mScreenWidth - mBallsize;
			mMarginRight = 0;
			break;

		default:
			throw new RuntimeException("Params Error in position");

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			
			// Stops a pending half-hide so the ball does not jump while it is being pressed or
			// dragged.
			ghostViewHandler.removeMessages(0);
			
            //获取父容器宽高
			RelativeLayout parent = (RelativeLayout) this.getParent();
			// The bounds for clamping and snapping become the grandparent's size, which can be
			// smaller than the display, for example with system bars.
			if (parent != null) {
				ViewGroup grand = (ViewGroup) parent.getParent();
				mScreenWidth = grand.getWidth();
				mScreenHeight = grand.getHeight();
			}

			setBackgroundResource(SOCommonUtil.getRes4Dra(mContext, "xp_bubble_press"));
			
			// Raw screen coordinates do not change as the view moves under the finger, so the
			// deltas in ACTION_MOVE stay correct.
			mFirstX = (int) event.getRawX();
			mFirstY = (int) event.getRawY();
			
			// The margins at touch down are the base for the whole drag; each move adds its total
			// offset to this base.
			mLastMarginLeft = mMarginLeft;
			mLastMarginTop = mMarginTop;
			break;

		case MotionEvent.ACTION_UP:
			mLastX = (int) event.getRawX();
			mLastY = (int) event.getRawY();
			
			// 解决没有移动或者移动非常小的情况下认为是点击事件
			if (Math.abs(mFirstX - mLastX) < 8 && Math.abs(mFirstY - mLastY) < 8) {
				// Example: down at (100,200) and up at (105,203) differ by 5 and 3, both under 8,
				// so the gesture counts as a tap.
				showBallMenu();
			} else {
				// 移动后5秒无操作再变为幽灵状态
				ghostViewHandler.sendEmptyMessageDelayed(0, 5000);
				// After a real drag the ball snaps to the nearer side edge, and the timer
				// restarted just above half-hides it 5 seconds later.
				autoEdge();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			
			 // The offsets are measured from the touch-down point, not from the previous move
			 // event.
			 int dx =(int) event.getRawX() - mFirstX;
             int dy =(int) event.getRawY() - mFirstY;
            
             mMarginLeft = mLastMarginLeft + dx;
             mMarginTop = mLastMarginTop + dy;
         
             //判断是否超出屏幕
         if(mMarginLeft <= 0){
                 // Clamping keeps the ball fully inside the bounds. Example: width 1080 and ball
                 // 126, a left margin of 1000 gives 1126 >= 1080, so it becomes 954.
                 mMarginLeft = 0;
         }else if(mMarginLeft + mBallsize >= mScreenWidth){
                 mMarginLeft = mScreenWidth - mBallsize;
         }
         
         if(mMarginTop <= 0){
                 mMarginTop = 0;
         }else if(mMarginTop + mBallsize >= mScreenHeight){
                 mMarginTop = mScreenHeight - mBallsize;
         }
         
             // Reuses the existing params object, so the alignment rules set in setLocation stay
             // in place.
             RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) getLayoutParams();
             p.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
             setLayoutParams(p);

             
             //记录移动的最后的位置
             
             mLastX = (int) event.getRawX();
             mLastY = (int) event.getRawY();
             
             //判断是否要退出：拖到屏幕中央区域时隐藏
             
             int distance = SODensityUtil.dip2px(mContext, 40);
             int distanceX1 = mScreenWidth/2 - distance;
             int distanceX2 = mScreenWidth/2 + distance;
             int distanceY1 = mScreenHeight /2 - distance;
             int distanceY2 = mScreenHeight /2 + distance;
             if (mLastX > distanceX1 && mLastX < distanceX2
                 && mLastY > distanceY1 && mLastY < distanceY2) {
                     
                     // Called on every move that stays inside the box, but isSay limits the effect
                     // to the first time.
                     sayGoodbye();
             }
			
			break;
		}
		return true;
	}

	/**
	 * One-shot flag; nothing shown here sets it back to true, so the container is hidden at most
	 * once per view instance.
	 */
	private boolean isSay = true;

	/**
	 * 跟用户say goodbye...
	 */
	private void sayGoodbye() {
        // Hides the whole parent RelativeLayout, not just the ball, after the toast and a
        // one-second vibration, and also drops its focus.
        if (isSay) {
                Toast.makeText(mContext, "下次再见，奴家会想你的！~", Toast.LENGTH_SHORT).show();
                Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(1000);
                RelativeLayout rlayout = ((RelativeLayout)this.getParent());
                rlayout.setVisibility(GONE);
                rlayout.clearFocus();
                rlayout.setFocusable(false);
                isSay = false;
        }
	}

	/**
	 * 拖动后自动吸边，这样不会挡住屏幕
	 */
	public void autoEdge() {
		// Refreshes the bounds from the grandparent before snapping, the same way touch down does.
		ViewGroup grandParent =  (ViewGroup) ((RelativeLayout)getParent()).getParent();
		if (grandParent != null) {
			mScreenWidth = grandParent.getWidth();
			mScreenHeight = grandParent.getHeight();
	
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
	
			// The comparison uses the ball's left margin, not its centre. With width 1080, a
			// margin of 540 snaps to 0 and 541 snaps to 954.
			if (mMarginLeft <= mScreenWidth / 2) {
				mMarginLeft = 0;
			} else {
				mMarginLeft = mScreenWidth - mBallsize;
			}
			layoutParams.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
			setLayoutParams(layoutParams);
		}
	}

	@SuppressLint("NewApi")
	private void showBallMenu() {

		// Does nothing without a menu layout, or while a popup is already showing; popupWindow is
		// reset to null only in the dismiss listener. Without a menu nothing else restarts the
		// ghost timer that touch-down cancelled.
		if (mMenuLayout == null || popupWindow != null) {
			if (popupWindow == null)
				ghostViewHandler.sendEmptyMessageDelayed(0, 5000);
			return;
		}
		
        // Snaps the ball to an edge first, so the side test below that places the popup uses an
        // edge position.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) getLayoutParams();
		// 这个设置是为了计算popwindow的位置，否则不更新layoutParams的图标，位置靠近中央时候判断不准
        if (mMarginLeft <= mScreenWidth / 2) {
			mMarginLeft = 0;
		} else {
			mMarginLeft = mScreenWidth - mBallsize;
			mMarginRight = 0;
		}
        p.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
		setLayoutParams(p);

		// A new focusable popup is made for each opening. The dismiss listener clears the field,
		// which allows the next tap to open the menu.
		popupWindow = new PopupWindow(mMenuLayout,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);

		//获取图标在屏幕的位置
		int[] location = new int[2];
		// The ball's on-screen position is the popup's anchor on the left side and its vertical
		// offset on both sides.
		getLocationOnScreen(location);
		
		SOLogUtil.e(TAG, location[0]+","+location[1], SdkManager.isTestEnv());

		SOLogUtil.e(TAG, mMenuLayoutWidth+","+getWidth(), SdkManager.isTestEnv());
		int menuWidth = mMenuLayout.getWidth();
		// Before the menu layout is attached and measured its width is 0, so the width passed to
		// setMenuLayout is used instead.
		if (mMenuLayout.getWidth() == 0) {
			// 获取不到width，是因为LinearLayout没有添加到View Hierachy无法获得其width, 使用自定义变量替代
			menuWidth = mMenuLayoutWidth;
		}
		
		SOLogUtil.e(TAG, menuWidth+","+getWidth(), SdkManager.isTestEnv());
        int apiVersion = Build.VERSION.SDK_INT;
        // mutate() gives this view its own drawable state, so later changes do not affect other
        // users of the same resource.
        Drawable leftDrawable = getResources().getDrawable(SOCommonUtil.getRes4Dra(mContext, "xp_bubble_bg_left")).mutate();
        Drawable rightDrawable = getResources().getDrawable(SOCommonUtil.getRes4Dra(mContext, "xp_bubble_bg_right")).mutate();
        // On the left the menu opens at the ball's position. On the right its x is the width minus
        // the menu width, for example 1080 - 600 = 480, so its right edge meets the right bound.
        if (mMarginLeft <= mScreenWidth / 2) {
        	if (apiVersion < Build.VERSION_CODES.JELLY_BEAN)
        		mMenuLayout.setBackgroundDrawable(leftDrawable);
        	else
        		mMenuLayout.setBackground(leftDrawable);
        	// A non-null background lets touches outside the popup dismiss it.
        	popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
            popupWindow.showAtLocation(this,  Gravity.NO_GRAVITY, location[0], location[1]);
        } else {
        	if (apiVersion < Build.VERSION_CODES.JELLY_BEAN)
        		mMenuLayout.setBackgroundDrawable(rightDrawable);
        	else
        		mMenuLayout.setBackground(rightDrawable);
        	popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
            popupWindow.showAtLocation(this,  Gravity.NO_GRAVITY, mScreenWidth - menuWidth, location[1]);
        }
		setBackgroundResource(SOCommonUtil.getRes4Dra(mContext, "xp_bubble_press"));
     	
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				
				// Keeps the pressed image until the half-hide restores the normal one.
				setBackgroundResource(SOCommonUtil.getRes4Dra(mContext, "xp_bubble_press"));
				
				// Clearing the field lets showBallMenu open the menu again. The 5-second timer
				// then restarts the half-hide.
				popupWindow = null;
				ghostViewHandler.sendEmptyMessageDelayed(0, 5000);
			}
		});
	}

	/**
	 * 幽灵状态：悬浮球吸边并一半缩进屏幕外
	 */
	@SuppressLint("HandlerLeak")
	private Handler ghostViewHandler = new Handler() {

		// Message 0 moves the ball half off the nearer side. With width 1080 and ball 126, the
		// left side gives margin -63, and the right side gives left margin 1017 and right margin
		// -63.
		@Override

		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:
				RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) getLayoutParams();
				
				if (mMarginLeft <= mScreenWidth / 2) {
					mMarginLeft = 0 - mBallsize / 2;
				} else {
					mMarginLeft = mScreenWidth - mBallsize / 2;
					mMarginRight = 0 - mBallsize / 2;
				}
				
				leftParams.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
				setLayoutParams(leftParams);
				
				// Restores the idle image that touch down and showBallMenu replaced with the
				// pressed one.
				setBackgroundResource(SOCommonUtil.getRes4Dra(mContext, "xp_bubble_normal"));
				
				break;

			}

			super.handleMessage(msg);

		}

	};

	/**
	 * 给出弹窗显示的界面，如果不设置，则不显示弹窗
	 * 
	 * @param menuLayout
	 * @param menuLayoutWidth 用户需要自己获取menuLayout的width
	 */
	public void setMenuLayout(LinearLayout menuLayout, int menuLayoutWidth) {
		// If no layout is given, showBallMenu does nothing. The width is only used while the
		// layout has not been measured yet.
		this.mMenuLayout = menuLayout;
		this.mMenuLayoutWidth = menuLayoutWidth;
		mMenuLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A click on the menu container closes the popup. This click can only happen while
				// the popup is showing, so popupWindow is non-null here.
				popupWindow.dismiss();
			}
		});
	}

}
