/*
 * Supplies square-cornered ImageView cells, one per resource id in mImageIds, each sized from a
 * width given at construction and showing a downsampled decode of its image. Recycled views keep
 * their size and only get a new bitmap.
 */
package prirefen.userpad;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class ImageAdapter extends BaseAdapter {
	
    private final Context mContext;
    
    /**
     * Static, so the most recently constructed adapter sets the cell size for every instance.
     */
    private static int ITEM_WIDTH=102;
    private static  int ITEM_HEIGHT=66;
 
    public ImageAdapter(Context context,int width) {
        mContext = context;
        // Width 700 gives 700*3/7 = 300 wide and 300*88/136 = 194 high after integer division,
        // keeping a 136:88 aspect.
        ITEM_WIDTH=width*3/7;
        ITEM_HEIGHT=ITEM_WIDTH*88/136;
    }
 
    // 单个数据项的数目
    public int getCount() {
        return mImageIds.length;
    }
 
    // 返回数据项
    public Object getItem(int position) {
        return position;
    }
 
    // 返回数据项的位置
    public long getItemId(int position) {
        return position;
    }
    
    // 存放图片的数组
    public static final Integer[] mImageIds = {};
    
    // 图片引用
    public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            BitmapFactory.Options opt=new BitmapFactory.Options();
            // Decoding at a reduced sample size makes each cell load far fewer pixels than the
            // full resource.
            opt.inSampleSize=10;
            if (convertView == null) {
                    imageView = new ImageView(mContext);
                    // 不要将图片剪裁而完整呈现
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    // 设置显示图片的属性
                    imageView.setLayoutParams(new AbsListView.LayoutParams((int) (ITEM_WIDTH + 0.5F),
                                    (int) (ITEM_HEIGHT + 0.5F)));
            } else {
                    imageView = (ImageView) convertView;
                    
            }

            imageView.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),mImageIds[position],opt));
            return imageView;
    }
}
