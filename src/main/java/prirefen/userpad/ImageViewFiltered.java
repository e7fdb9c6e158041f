package prirefen.userpad;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewFiltered extends ImageView {
	int imageId;
	Context context;
	
	public ImageViewFiltered(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ImageFilteredStyle);
		// Reads attribute index 0 as an integer resource id. It defaults to 0 when the attribute
		// is absent.
		imageId=array.getInt(0, 0);
		array.recycle();
		this.context=context;
	}
	public ImageViewFiltered(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ImageFilteredStyle);
		imageId=array.getInt(0, 0);
		array.recycle();
		this.context=context;
	}
	
	public ImageViewFiltered(Context context) {
		super(context);
		// An instance created in code leaves imageId at 0.
		this.context=context;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Decodes the resource again on every draw and stretches it to the full view size. The
		// ImageView's own drawable is never drawn; with no image to decode nothing is.
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), imageId);
		if (bitmap != null)
			canvas.drawBitmap(bitmap, null, new RectF(0,0,getWidth(),getHeight()),null);
	}
}
