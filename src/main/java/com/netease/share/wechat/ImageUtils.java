package com.netease.share.wechat;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageUtils {
	public static byte[] toPngBytes(Bitmap bitmap, boolean free) {
		ByteArrayOutputStream bos;

		bos = new ByteArrayOutputStream();

		/*
		 * 当要转换的数据是一个 bitmap 对象的时候会用到compress()
		 * 该方法有三个参数，第一个参数为需要转换的类型 第二个参数为转换质量 一般设为 100 不压缩 第三个参数为 压缩到的位置。
		 * 指定完这三个后，再用 toByteArray() 方法强转成字节数组即可。
		 */
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

		// Recycle only after compressing, because a recycled bitmap can no longer be read. PNG
		// ignores the quality value.
		if (free)
			bitmap.recycle();

		byte[] bytes = bos.toByteArray();

		try {
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}
}
