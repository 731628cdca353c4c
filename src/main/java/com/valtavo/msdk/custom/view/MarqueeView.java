/*
 * Cycles lines of text on a ViewFlipper. Messages are kept in an insertion-ordered map from text
 * to click listener, and refreshViews turns each entry into a TextView and starts flipping once
 * there are two or more. addMessage waits for a layout pass so the width is known, then splits
 * text too long for one line into chunks. Interval, animation duration, text size and colour come
 * from XML attributes or setters.
 */
package com.valtavo.msdk.custom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;
import com.startobj.util.string.SOStringUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class MarqueeView extends ViewFlipper {
    /**
     * True only when XML sets mvAnimDuration; setAnimDuration leaves it unchanged.
     */
    private boolean hasCustomAnimDuration = false; // 判断是否自定义动画时间
    private int interval = 2000;
    private int animDuration = 500;
    /**
     * In sp, the unit TextView.setTextSize(float) takes; also the per-character width in dp when
     * splitting.
     */
    private float textSize = 13; // sp
    /**
     * 0 is fully transparent ARGB, so text is invisible unless a colour is supplied.
     */
    private int textColor = 0;
    private LinkedHashMap<String, View.OnClickListener> items; // 存放item和Click事件
    private Context context;
    public MarqueeView(Context context) {
        super(context);
        this.context = context;
        initAnimations();
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs, 0);
    }

    /**
     * Runs once per instance from a constructor, so interval and duration must be known before it;
     * the anim resources are found by name, and their duration is replaced only when a custom one
     * was given.
     */
    private void initAnimations() {
        if (items == null) {
            items = new LinkedHashMap<>();
        }
        setFlipInterval(interval);
        Animation animIn = AnimationUtils.loadAnimation(context, SOCommonUtil.getRes4Anim(context,"anim_marquee_in"));
        if (hasCustomAnimDuration) {
            animIn.setDuration(animDuration);
        }
        setInAnimation(animIn);
        Animation animOut = AnimationUtils.loadAnimation(context,  SOCommonUtil.getRes4Anim(context,"anim_marquee_out"));
        if (hasCustomAnimDuration) {
            animOut.setDuration(animDuration);
        }
        setOutAnimation(animOut);
    }

    private void readAttributes(AttributeSet attrs, int defStyle) {
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                SOCommonUtil.getRes4StyleableArray(context,"MarqueeViewStyle"), defStyle, 0);
        interval = attributes.getInteger(SOCommonUtil.getRes4StyleableArrayIndex(context,"MarqueeViewStyle_mvInterval"),
                interval);
        hasCustomAnimDuration = attributes.hasValue(SOCommonUtil.getRes4StyleableArrayIndex(context,
                "MarqueeViewStyle_mvAnimDuration"));
        animDuration = attributes.getInteger(SOCommonUtil.getRes4StyleableArrayIndex(context,"MarqueeViewStyle_mvAnimDuration"),
                animDuration);
        if (attributes.hasValue(SOCommonUtil.getRes4StyleableArrayIndex(context,"MarqueeViewStyle_mvTextSize"))) {
            // getDimension returns pixels; the int cast drops the fraction before px2sp converts
            // back to sp.
            textSize = (int) attributes.getDimension(SOCommonUtil.getRes4StyleableArrayIndex(context,"MarqueeViewStyle_mvTextSize"), textSize);
            textSize = SODensityUtil.px2sp(context, textSize);
        }
        textColor = attributes.getColor(SOCommonUtil.getRes4StyleableArrayIndex(context,"MarqueeViewStyle_mvTextColor"),
                textColor);
        attributes.recycle();
        initAnimations();
    }

    /**
     * intro:添加一条消息纯文本
     *
     * @param message
     */
    public void addMessage(String message) {
        addMessageWithListener(message, null);
    }

    /**
     * intro:添加一条消息 含点击监听
     *
     * @param message
     * @param listener
     */
    public void addMessageWithListener(final String message,
                                       final View.OnClickListener listener) {
        // Null or empty messages are ignored; the rest wait for the next layout pass so getWidth
        // is set, and the listener removes itself so it runs only once.
        if (!TextUtils.isEmpty(message)) {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    getViewTreeObserver()
                            .removeGlobalOnLayoutListener(this);
                    addSplitMessage(message, getWidth(), listener);
                }
            });
        }
    }

    /**
     * Keeps the caller's map itself, not a copy, so later addMessage calls write into it.
     */
    public void updateItems(LinkedHashMap<String, View.OnClickListener> items) {
        setItems(items);
        refreshViews();
    }

    private void addSplitMessage(String message, int viewWidth,
                                 View.OnClickListener listener) {
        int appendLine = SOStringUtil.getChineseCount(message);
        // Weighted length: chars counted by getChineseCount are one unit each, and the rest are
        // two per unit rounded up; 7 chars with 2 counted gives 2 + 5/2 + 5%2 = 5.
        appendLine += (message.length() - appendLine) / 2 + (message.length() - appendLine) % 2;
        // Chars per line: width in dp over textSize, truncated; 300 dp at 13 gives 23.
        int maxLine = (int) (SODensityUtil.px2dip(context, viewWidth) / textSize);
        if (SODensityUtil.px2dip(context, viewWidth) == 0) {
            throw new RuntimeException("Please set MarqueeView width !");
        } else if (appendLine <= maxLine) {
            // Identical text replaces the earlier listener but keeps its original position.
            items.put(message, listener);
        } else {
            int totalLength = message.length();
            // Splits by raw length, not weighted units: 50 chars with maxLine 23 gives 3 chunks,
            // [0,23), [23,46) and [46,50).
            int lineCnt = (totalLength / maxLine)
                    + (totalLength % maxLine == 0 ? 0 : 1);
            for (int i = 0; i < lineCnt; i++) {
                int start = i * maxLine;
                int end = (i + 1) * maxLine >= totalLength ? totalLength : (i + 1) * maxLine;
                items.put(message.substring(start, end), listener);
            }
        }
        refreshViews();
    }

    /**
     * Returns false and keeps the current views when items is null or empty; a single item is
     * shown without flipping.
     */
    public boolean refreshViews() {
        if (items != null && items.size() != 0) {
            removeAllViews();
            for (Iterator<String> it = items.keySet().iterator(); it.hasNext(); ) {
                String text = it.next();
                addView(createTextView(text, items.get(text)));
            }
            if (items.size() > 1) {
                startFlipping();
            }
            return true;
        }
        return false;
    }

    private TextView createTextView(String text, final View.OnClickListener listener) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        tv.setText(text);
        tv.setTextColor(textColor);
        // setTextSize and setTextColor only reach views built by a later refresh.
        tv.setTextSize(textSize);
        if (listener != null) {
            tv.setOnClickListener(listener);
        }
        return tv;
    }

    public LinkedHashMap<String, View.OnClickListener> getItems() {
        return items;
    }

    public void setItems(LinkedHashMap<String, View.OnClickListener> items) {
        this.items = items;
    }

    /**
     * The only setter applied to the flipper at once.
     */
    public void setInterval(int interval) {
        this.interval = interval;
        setFlipInterval(this.interval);
    }

    public void setAnimDuration(int animDuration) {
        this.animDuration = animDuration;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
