/*
 * Draws the popover backdrop: it dims everything except the sender button, then fills a triangle
 * arrow and the content rectangle as one path with a vertical gradient and paints a shadow only
 * outside that path. Sender coordinates are relative to mainView, so each is offset by mainView's
 * left and top to match contentRect.
 */
package prirefen.userpad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;

public class PopOverView extends View{
	private XButton senderButton;
	private Rect contentRect;
	private int arrowLength;
	
	ViewGroup mainView;
	ViewGroup backView;
	View innerView;
	
	boolean isArrowUp;
	
	private Paint paint;
	private Path path;
	private PaintFlagsDrawFilter paintFlagsDrawFilter;
	private LinearGradient linearGradient;
	private Rect rect;
	
	public PopOverView(Context context,ViewGroup backView,XButton senderButton,Rect contentRect,
			int popOverViewArrowLength,ViewGroup mainView,boolean isArrowUp){
		super(context);
		this.backView=backView;
		this.senderButton=senderButton;
		this.contentRect=contentRect;
		this.arrowLength = popOverViewArrowLength;
		this.mainView=mainView;
		this.isArrowUp=isArrowUp;
		
		paint = new Paint();
		path = new Path();
		paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		// Sender bounds in contentRect's coordinates; onDraw clips this area out so the button
		// stays undimmed.
		rect = new Rect(mainView.getLeft()+senderButton.getLeft(),mainView.getTop()+senderButton.getTop(),
				mainView.getLeft()+senderButton.getRight(),mainView.getTop()+senderButton.getBottom());
		// Runs from one arrow length above the content to one below, with the three colours spread
		// evenly because positions are null.
		linearGradient = new LinearGradient(contentRect.right / 2, contentRect.top
				- popOverViewArrowLength, contentRect.right / 2, contentRect.bottom
				+ popOverViewArrowLength,new int[] { Color.rgb(180, 180, 180),
						Color.rgb(60, 60, 90), Color.rgb(30, 30, 50) }, null,Shader.TileMode.MIRROR);
	
	}

	protected void onDraw(Canvas canvas) {
		// 画半透明遮罩背景
		canvas.save();
		canvas.setDrawFilter(paintFlagsDrawFilter);
		canvas.clipRect(rect, Region.Op.DIFFERENCE);// 设置差集区域
		// Alpha 120 of 255 darkens everything outside the button by just under half.
		canvas.drawColor(Color.argb(120, 0, 0, 0));
		canvas.restore();
				
		// 创建底板，画箭头
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.GRAY);

		int xButtonCenter = mainView.getLeft()
				+ (senderButton.getLeft() + senderButton.getRight()) / 2;

		if (isArrowUp == true) {
			int senderButtonBottom = mainView.getTop() + senderButton.getBottom();
			// Upward arrow: apex at the button's bottom centre, base one arrow length lower and
			// two wide; centre 300, bottom 350, length 20 give (280,370), (300,350), (320,370).
			path.moveTo(xButtonCenter - arrowLength, senderButtonBottom
					+ arrowLength);
			path.lineTo(xButtonCenter, senderButtonBottom);
			path.lineTo(xButtonCenter + arrowLength, senderButtonBottom
					+ arrowLength);
			path.close();
		} else {
			// Downward arrow: the base sits one arrow length above the button and the apex touches
			// the button's top.
			int senderButtonTop = mainView.getTop() + senderButton.getTop() - arrowLength;
			path.moveTo(xButtonCenter - arrowLength, senderButtonTop);
			path.lineTo(xButtonCenter, senderButtonTop + arrowLength);
			path.lineTo(xButtonCenter + arrowLength, senderButtonTop);
			path.close();
		}

		// 画小方框
		path.addRect(contentRect.left, contentRect.top, contentRect.right,
				contentRect.bottom, Path.Direction.CW);
		// 颜色填充
		paint.setShader(this.linearGradient);
		canvas.drawPath(path, paint);
		paint.setShader(null);

		// 保持当前画布操作状态
		canvas.save();
		// Radius and offsets are half the arrow length by integer division; clipping out the path
		// lets only the shadow beyond the shape show, leaving the gradient fill untouched.
		paint.setShadowLayer(arrowLength / 2, arrowLength / 2,
				arrowLength / 2, Color.rgb(0, 0, 0));
		canvas.clipPath(path, Region.Op.DIFFERENCE);
		canvas.drawPath(path, paint);
		canvas.restore();

	}
}
