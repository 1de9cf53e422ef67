/*
 * Reads an image shared into the current activity through an ACTION_SEND intent. AaShareFilePath
 * decodes the shared content into a bitmap, saves it as a PNG in the app's files directory and
 * returns that path. After a successful save it rewrites the intent so later calls find nothing to
 * save. AaShareFileStream instead returns an open stream for image types and leaves the intent
 * unchanged. The ByJs functions only delegate to these two.
 */
package uts.sdk.modules.aaShare

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import io.dcloud.uts.Date
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.console
import java.io.InputStream

/**
 * Returns an empty string if there is no activity, the intent is not a send, there is no stream,
 * decoding or saving fails, or anything throws; a thrown error is logged.
 */
fun AaShareFilePath(): String {
	val activity = UTSAndroid.getUniActivity()
	if (activity == null) {
		return ""
	}
	
	// 检查Intent是否有效
	val intent = activity.getIntent()
	val action = intent!!.getAction()
	if (action != null && action == Intent.ACTION_SEND) {
		val sharedUri = intent.getParcelableExtra<Uri?>(Intent.EXTRA_STREAM)
		if (sharedUri != null) {
			try {
				// 获取输入流
				val inputStream = activity.getContentResolver()!!.openInputStream(sharedUri)
				
				if (inputStream != null) {
					// 从输入流创建位图
					val bitmap = BitmapFactory.decodeStream(inputStream)
					
					if (bitmap != null) {
						// 生成唯一的文件名
						val fileName = "shared_image_" + Date.now() + ".png"
						val imagePath = activity.getFilesDir()!!.getPath() + "/" + fileName
						
						// 将位图保存到文件
						val fos = java.io.FileOutputStream(imagePath)
						// PNG is lossless, so the quality value of 100 has no effect here.
						val success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
						fos.close()
						
						inputStream.close()
						bitmap.recycle()
						
						// The intent is cleared only after a successful save, so a failed save
						// leaves the share in place.
						if (success) {
							// 清除Intent中的URI，防止重复处理
							intent.setAction(Intent.ACTION_MAIN)
							intent.removeExtra(Intent.EXTRA_STREAM)
							// 更新Activity的Intent
							activity.setIntent(intent)
							return imagePath
						}
					} else {
						inputStream.close()
					}
				}
			} catch (e: Throwable) {
				console.error("Error: " + e)
			}
		}
	}
	return ""
}

fun AaShareFileStream(): InputStream? {
	// Unlike AaShareFilePath, this function requires an activity and checks for an image MIME
	// type. Because it never clears the intent, repeated calls reopen the same URI.
	val activity = UTSAndroid.getUniActivity()!!
	val shareIntent = activity.getIntent()

	if (Intent.ACTION_SEND == shareIntent!!.getAction() && shareIntent.getType()?.startsWith("image/") == true) {
		val uri = shareIntent.getParcelableExtra<Uri?>(Intent.EXTRA_STREAM)
		if (uri != null) {
			// The caller owns the returned stream and must close it.
			return activity.getContentResolver()!!.openInputStream(uri)
		}
	}
	
	return null
}

fun AaShareFilePathByJs(): String {
	return AaShareFilePath()
}

fun AaShareFileStreamByJs(): InputStream? {
	return AaShareFileStream()
}
