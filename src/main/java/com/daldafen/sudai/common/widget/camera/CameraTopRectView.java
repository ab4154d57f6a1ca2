/*
 * Transparent overlay drawn over the camera preview: it darkens everything outside a centred
 * framing rectangle, marks the rectangle's corners and prints a prompt above it. All geometry is
 * computed once from the display size in the constructor, and the getters let CameraSurfaceView
 * crop a saved picture to the same rectangle in view coordinates.
 */
package com.daldafen.sudai.common.widget.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.daldafen.sudai.common.util.DensityUtil;

/**
 * The frame is sized from the full display, not from the view's measured bounds, so it only lines
 * up when this view fills the screen.
 */
public class CameraTopRectView extends View{

	//View宽度、高度
	private int viewWidth;
	private int viewHeight;
	/**
	 * Public and settable from outside, but the edge fields below are derived from it only once,
	 * in the constructor.
	 */
	public int rectWidth;
	public int rectHeight;
	/**
	 * Corner marks are one eighth of the view width long; on a 1080-wide screen that is 135
	 * pixels.
	 */
	private int cornerLength;
	
	//中间方框的上下左右的坐标值
	private int rectTop;
	private int rectLeft;
	private int rectRight;
	private int rectBottom;
	
	/**
	 * Separate paint for the corner strokes, so mPaint's colour changes while drawing do not
	 * affect them.
	 */
	private Paint cornerPaint;
	private Paint mPaint;
	
	//文本绘制的基线Y坐标
	private int mTextY;
	
	//自定义Rect
	private Rect mRect;
	
	public CameraTopRectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		//获取屏幕分辨率
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE); 
		
		int width = wm.getDefaultDisplay().getWidth(); 
		int height = wm.getDefaultDisplay().getHeight();
	
		//设定自定义View的宽度、高度
		this.viewWidth = width;
		this.viewHeight = height;
		
		// In landscape the frame takes two thirds of the width; in portrait it leaves a 20dp
		// margin in total, split between both sides.
		if(this.viewWidth>this.viewHeight){
			this.rectWidth = this.viewWidth * 2/3;
		}else{
			this.rectWidth = this.viewWidth - DensityUtil.dip2px(context, 20);
		}
		
		// The height keeps a fixed width-to-height ratio of 85.6 to 54; the product is taken in
		// int before the double division. For a width of 1020: 1020*54 = 55080, / 85.6 = 643.46,
		// so 643.
		this.rectHeight = (int) (this.rectWidth * 54/85.6);
		// Centres the frame: on a 1080x1920 portrait screen with a 1020x643 frame, top = 638, left
		// = 30, bottom = 1281, right = 1050.
		this.rectTop = (this.viewHeight - this.rectHeight)/2;
		this.rectLeft = (this.viewWidth - this.rectWidth)/2;
		this.rectBottom = this.rectTop + this.rectHeight;
		this.rectRight = this.rectLeft+ this.rectWidth;
		
		this.cornerLength = this.viewWidth/8;
		this.cornerPaint = new Paint();
		this.cornerPaint.setAntiAlias(true); //防锯齿
		this.cornerPaint.setColor(Color.rgb(221, 66, 47)); //画笔颜色
		this.cornerPaint.setStyle(Paint.Style.STROKE); //设置画笔类型
		this.cornerPaint.setStrokeWidth(5.0f); //线条宽度
		this.cornerPaint.setAlpha(255); //透明饱和度
		
		this.mPaint = new Paint();
		this.mPaint.setAntiAlias(true);
		this.mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.mPaint.setStrokeWidth(3); //设置线的宽度
		this.mPaint.setTextSize(35); //设置字体的大小
		
		// Text band from 80 to 10 pixels above the frame's top edge, where the prompt is drawn.
		this.mRect=new Rect(this.rectLeft,this.rectTop-80,this.rectRight,this.rectTop-10);
		Paint.FontMetricsInt fontMetrics =this.mPaint.getFontMetricsInt();
		// Baseline that centres the text's ascent-to-descent box vertically in the band: the
		// band's top plus half the space left over, minus the negative top metric.
		this.mTextY =this.mRect.top + (this.mRect.bottom- this.mRect.top - fontMetrics.bottom + fontMetrics.top)/2- fontMetrics.top;
		
		//字体居中显示
		this.mPaint.setTextAlign(Paint.Align.CENTER);
	}
	
	/**
	 * The drawing order is the four dim panels, then the prompt, then the corner strokes, so the
	 * corners stay on top of the shaded area.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		this.mPaint.setColor(Color.TRANSPARENT); //改变画笔的颜色
		canvas.drawRect(this.mRect, this.mPaint); //绘制矩形区域
		
		// Semi-transparent black used for the four panels around the frame.
		this.mPaint.setColor(0xa0000000);
		
		// Bottom and top panels span the full width and stop at the frame's vertical edges,
		// computed as half the view height plus or minus half the frame height.
		this.mRect=new Rect(0, this.viewHeight/2 + this.rectHeight/2, this.viewWidth, this.viewHeight);
		canvas.drawRect(this.mRect,this.mPaint);
		
		this.mRect =new Rect(0, 0, this.viewWidth, this.viewHeight/2 - this.rectHeight/2);
		canvas.drawRect(this.mRect,this.mPaint);
		
		// Left and right panels fill only the frame's height, so together with the top and bottom
		// panels the shading leaves the frame itself clear.
		this.mRect =new Rect(0, this.viewHeight/2 - this.rectHeight/2, (this.viewWidth - this.rectWidth)/2, this.viewHeight/2 + this.rectHeight/2);
		canvas.drawRect(this.mRect,this.mPaint);
		
		this.mRect =new Rect(this.viewWidth - (this.viewWidth -this.rectWidth)/2,this.viewHeight/2 - this.rectHeight/2, this.viewWidth, this.viewHeight/2 + this.rectHeight/2);
		canvas.drawRect(this.mRect,this.mPaint);
		
		// The band is rebuilt here because mRect was reused for the panels; the text is centred
		// horizontally on it by the CENTER alignment.
		this.mRect=new Rect(this.rectLeft,this.rectTop-80,this.rectRight,this.rectTop-10);
		this.mPaint.setColor(Color.WHITE);
		canvas.drawText("请将身份证放入到方框中", this.mRect.centerX(), this.mTextY, this.mPaint);
		
		// Each corner is two strokes of cornerLength running along the frame's edges from that
		// corner.
		canvas.drawLine(this.rectLeft, this.rectTop, this.rectLeft + this.cornerLength, this.rectTop, this.cornerPaint); //左上
		canvas.drawLine(this.rectRight - this.cornerLength, this.rectTop, this.rectRight,this.rectTop, this.cornerPaint); //右上
		canvas.drawLine(this.rectLeft, this.rectTop, this.rectLeft, this.rectTop + this.cornerLength, this.cornerPaint); //上左
		canvas.drawLine(this.rectRight, this.rectTop, this.rectRight,this.rectTop + this.cornerLength, this.cornerPaint); //上右
		
		canvas.drawLine(this.rectLeft, this.rectBottom, this.rectLeft + this.cornerLength, this.rectBottom, this.cornerPaint); //左下
		canvas.drawLine(this.rectRight - this.cornerLength, this.rectBottom, this.rectRight, this.rectBottom, this.cornerPaint); //右下
		canvas.drawLine(this.rectLeft, this.rectBottom - this.cornerLength, this.rectLeft, this.rectBottom, this.cornerPaint); //下左
		canvas.drawLine(this.rectRight, this.rectBottom - this.cornerLength, this.rectRight, this.rectBottom, this.cornerPaint);//下右
		
	}
	
	/**
	 * These getters give the frame edges in view pixels; SaveImageTask crops a picture scaled to
	 * getViewWidth by getViewHeight with them.
	 */
	public int getRectLeft(){
		return this.rectLeft;
	}
	
	public int getRectTop(){
		return this.rectTop;
	}
	
	public int getRectRight(){
		return this.rectRight;
	}
	
	public int getRectBottom(){
		return this.rectBottom;
	}
	
	public int getViewWidth(){
		return this.viewWidth;
	}
	
	public int getViewHeight(){
		return this.viewHeight;
	}
}
