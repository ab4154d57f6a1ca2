package com.daldafen.sudai.common.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.daldafen.sudai.common.AppResources;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器: 竖直排列的文字, 中间一行是选中项. 手指拖动时报告经过的项 (onSelecting), 松开后对齐到最近的一项并报告选中.
 * 太长的文字以 "…" 截断, 报告的文字与显示的一致. setData / setDefault 可在任意线程调用.
 */
public class WheelView extends View {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final TextPaint normalPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint selectedPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Paint maskPaint = new Paint();

    private int unitHeight;
    private int itemNumber;
    private float lineHeight;
    private int maskHeight;
    private boolean enable;

    private final List<String> items = new ArrayList<>();
    /** 中间一行对应的滚动位置 (px): 第 i 项在中间时为 i * unitHeight */
    private float position;
    private int lastReportedIndex = -1;
    private float lastY;
    private ValueAnimator settleAnimator;

    private OnSelectListener onSelectListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.WheelView);
        normalPaint.setColor(a.getColor(AppResources.Styleable.WheelView_normalTextColor, 0xFF999999));
        normalPaint.setTextSize(a.getDimension(AppResources.Styleable.WheelView_normalTextSize, sp(14)));
        selectedPaint.setColor(a.getColor(AppResources.Styleable.WheelView_selectedTextColor, 0xFF333333));
        selectedPaint.setTextSize(a.getDimension(AppResources.Styleable.WheelView_selectedTextSize, sp(16)));
        unitHeight = a.getDimensionPixelSize(AppResources.Styleable.WheelView_unitHight, (int) dp(40));
        itemNumber = a.getInt(AppResources.Styleable.WheelView_itemNumber, 5);
        linePaint.setColor(a.getColor(AppResources.Styleable.WheelView_lineColor, 0xFFE5E5E5));
        lineHeight = a.getDimension(AppResources.Styleable.WheelView_lineHeight, dp(1));
        maskHeight = a.getDimensionPixelSize(AppResources.Styleable.WheelView_maskHight, unitHeight);
        enable = a.getBoolean(AppResources.Styleable.WheelView_isEnable, true);
        a.recycle();
        normalPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setStrokeWidth(lineHeight);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    // ------------------------------------------------------------------------------------------ 数据

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    /**
     * 设置选项 (复制一份); 任意线程
     */
    public void setData(List<String> data) {
        final List<String> copy = data == null ? new ArrayList<String>() : new ArrayList<String>(data);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                stopSettle();
                items.clear();
                items.addAll(copy);
                position = clamp(position);
                position = Math.round(position / unitHeight) * (float) unitHeight;
                lastReportedIndex = getSelected();
                invalidate();
            }
        });
    }

    /**
     * 把第 index 项转到中间并报告选中; 任意线程
     */
    public void setDefault(final int index) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                stopSettle();
                position = clamp(index * (float) unitHeight);
                reportSelected(getSelected());
                invalidate();
            }
        });
    }

    /**
     * 中间一项的序号, 没有选项时为 -1
     */
    public int getSelected() {
        if (items.isEmpty()) {
            return -1;
        }
        return Math.max(0, Math.min(items.size() - 1, Math.round(position / unitHeight)));
    }

    /**
     * 中间一项显示的文字, 没有选项时为空串
     */
    public String getSelectedText() {
        int index = getSelected();
        return index < 0 ? "" : displayText(items.get(index), selectedPaint);
    }

    private static void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }

    private float clamp(float value) {
        float max = Math.max(0, (items.size() - 1) * (float) unitHeight);
        return Math.max(0, Math.min(max, value));
    }

    private String displayText(String text, TextPaint paint) {
        float available = getWidth() - getPaddingLeft() - getPaddingRight();
        if (text == null) {
            return "";
        }
        if (available <= 0) {
            return text;
        }
        return TextUtils.ellipsize(text, paint, available, TextUtils.TruncateAt.END).toString();
    }

    // ------------------------------------------------------------------------------------------ 绘制

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(unitHeight * itemNumber + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int selected = getSelected();
        for (int i = 0; i < items.size(); i++) {
            float itemCenter = centerY + i * unitHeight - position;
            if (itemCenter < -unitHeight || itemCenter > getHeight() + unitHeight) {
                continue;
            }
            TextPaint paint = i == selected ? selectedPaint : normalPaint;
            Paint.FontMetrics fm = paint.getFontMetrics();
            float baseline = itemCenter - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(displayText(items.get(i), paint), centerX, baseline, paint);
        }
        // 选中行的上下两条线
        float top = centerY - unitHeight / 2f;
        float bottom = centerY + unitHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
        // 上下渐隐
        if (maskHeight > 0) {
            maskPaint.setShader(new LinearGradient(0, 0, 0, maskHeight, 0xCCFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, getWidth(), maskHeight, maskPaint);
            maskPaint.setShader(new LinearGradient(0, getHeight() - maskHeight, 0, getHeight(),
                    0x00FFFFFF, 0xCCFFFFFF, Shader.TileMode.CLAMP));
            canvas.drawRect(0, getHeight() - maskHeight, getWidth(), getHeight(), maskPaint);
        }
    }

    // ------------------------------------------------------------------------------------------ 拖动

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enable || items.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopSettle();
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                lastY = event.getY();
                position = clamp(position - dy);
                reportSelecting();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle();
                return true;
            default:
                return true;
        }
    }

    private void reportSelecting() {
        int index = getSelected();
        if (index != lastReportedIndex) {
            lastReportedIndex = index;
            if (onSelectListener != null && index >= 0) {
                onSelectListener.onSelecting(index, displayText(items.get(index), selectedPaint));
            }
        }
    }

    /**
     * 对齐到最近的一项, 然后报告选中
     */
    private void settle() {
        final int target = getSelected();
        settleAnimator = ValueAnimator.ofFloat(position, target * (float) unitHeight);
        settleAnimator.setDuration(150);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    position = target * (float) unitHeight;
                    invalidate();
                    reportSelected(target);
                }
            }
        });
        settleAnimator.start();
    }

    private void stopSettle() {
        if (settleAnimator != null) {
            settleAnimator.cancel();
            settleAnimator = null;
        }
    }

    private void reportSelected(int index) {
        lastReportedIndex = index;
        if (onSelectListener == null || index < 0 || index >= items.size()) {
            return;
        }
        String text = displayText(items.get(index), selectedPaint);
        SelectEvent event = new SelectEvent(index, text);
        onSelectListener.onSelected(event);
        onSelectListener.endSelect(index, text);
    }

    /**
     * 一次选中: 序号和显示的文字
     */
    public static class SelectEvent {

        public final int index;

        public final String text;

        public SelectEvent(int index, String text) {
            this.index = index;
            this.text = text;
        }
    }

    /**
     * 选择监听. 拖动经过一项时 onSelecting(序号, 文字); 松开对齐后 onSelected(事件), 然后 endSelect(序号, 文字).
     * 只需覆盖用到的.
     */
    public abstract static class OnSelectListener {

        public void onSelected(SelectEvent event) {
        }

        public void onSelecting(int index, String text) {
        }

        public void endSelect(int index, String text) {
        }
    }
}
