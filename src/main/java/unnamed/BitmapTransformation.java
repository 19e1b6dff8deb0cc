package unnamed;

import android.graphics.Bitmap;

/**
 * 对bitmap的图像效果处理接口
 */
public interface BitmapTransformation {

	/**
	 * 针对传进来的bitmap做图像效果处理，处理完再返回
	 *
	 * @param sourceBitmap 原数据bitmap
	 * @return 处理后的bitmap
	 */
	Bitmap transform(Bitmap sourceBitmap);
}
