package com.zalvino.blockbox.bbcommon.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Contains a set of tools and methods manage Android resources
 */
@SuppressWarnings("unused")
public class BBResourceUtil {

	/**
	 * Return the resource id of an image getting the resource name passed. The name may
	 * contains the extension of the image (.png, .jpg).
	 *
	 * Looking for the resource in the drawable folders of the system.
	 * @param resourceName Name of the resource to find.
	 * @param context Current running activity context
	 * @return the resource id of the drawable corresponding to the resourceName passed
	 * 		(0 if no such resource exists).
	 * @throws Exception if the lookup of the resource fails
	 */
	public static int getResourceIDFromImageResourceName(String resourceName, Context context)
			throws Exception {
		int i = -1;
		try{
			// Only an extension at the end of the name is removed, e.g. "logo.png" becomes "logo".
			resourceName = resourceName.replaceFirst("\\.jpg$", "");
			resourceName = resourceName.replaceFirst("\\.png$", "");
			// getIdentifier returns 0 when no drawable has that name. That 0 is returned rather
			// than thrown.
			i = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
		}
		catch (Exception e) {
			throw new Exception("Unable to find resource '" + resourceName + "'");
		}
		return i;
	}

	/**
	 * Return the drawable of an image getting the resource name passed. The name may
	 * contains the extension of the image (.png, .jpg).
	 *
	 * @param resourceName Name of the resource to find the resource id and return the
	 *                     Drawable relative to that resource id.
	 * @param context Current running activity context
	 * @return If resource is found, the drawable corresponding to the
	 * 		resourceName passed.
	 * @throws Exception if resource is not found
	 */
	public static Drawable getDrawableFromImageResourceName(String resourceName, Context context)
			throws Exception {
		Drawable d = null;
		try{
			resourceName = resourceName.replaceFirst("\\.jpg$", "");
			resourceName = resourceName.replaceFirst("\\.png$", "");
			Resources res = context.getResources();
			int id = res.getIdentifier(resourceName, "drawable", context.getPackageName());
			// An id of 0 makes getDrawable throw Resources.NotFoundException, which is turned into
			// the generic Exception below.
			d = res.getDrawable(id);
		}
		catch (Exception e) {
			throw new Exception("Unable to find resource '" + resourceName + "'");
		}
		return d;
	}

	/**
	 * Return the bitmap of an image getting the resource name passed. The name may
	 * contains the extension of the image (.png, .jpg).
	 *
	 * Looking for the resource in the drawable folders of the system.
	 * @param resourceName Name of the resource to find.
	 * @param context Current running activity context
	 * @return If resource is found, the bitmap corresponding to the
	 * 		resourceName passed.
	 * @throws Exception if the lookup or decoding of the resource fails
	 */
	public static Bitmap getBitmapFromImageResourceName(String resourceName, Context context)
			throws Exception {
		Bitmap b;
		try{
			resourceName = resourceName.replaceFirst("\\.jpg$", "");
			resourceName = resourceName.replaceFirst("\\.png$", "");
			int id = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
			// decodeResource can return null rather than throw, so callers should check the
			// result.
			b= BitmapFactory.decodeResource(context.getResources(), id);
		}
		catch (Exception e) {
			throw new Exception("Unable to find resource '" + resourceName + "'");
		}
		return b;
	}

	/**
	 *
	 * Rotate a BitmapDrawable by the angle given. The new BitmapDrawable created
	 * maintain the same dimensions of the original drawable. For angles not multiple of
	 * 90, part of the original drawing is cut out and the remaining area is left empty.
	 *
	 * @param d Drawable to rotate.
	 * @param angle Angle in degree to rotate the drawable
	 * @param resources Resources used by the view
	 *
	 * @return The new BitmapDrawable create from the original drawable and
	 * 		rotated by the angle given.
	 */
	public static BitmapDrawable rotateDrawable(BitmapDrawable d, int angle, Resources resources) {
		return rotateDrawable(d.getBitmap(), angle, resources);
	}

	/**
	 *
	 * Rotate a Bitmap by the angle given. The new Bitmap created
	 * maintain the same dimensions of the original bitmap. For angles not multiple of
	 * 90, part of the original drawing is cut out and the remaining area is left empty.
	 *
	 * @param b Bitmap to rotate.
	 * @param angle Angle in degree to rotate the drawable
	 * @param resources Resources used by the view
	 *
	 * @return The new BitmapDrawable create from the original bitmap and
	 * 		rotated by the angle given.
	 */
	public static BitmapDrawable rotateDrawable(Bitmap b, int angle, Resources resources) {
		// The output keeps the source width, height and config. Corners rotated outside the frame
		// are cut off, and the uncovered area stays empty.
		Bitmap bRotated = Bitmap.createBitmap(b.getWidth(), b.getHeight(), b.getConfig());
		Canvas canvas = new Canvas(bRotated);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		float px = b.getWidth() / 2f;
		float py = b.getHeight() / 2f;
		Matrix matrix = new Matrix();
		// Translate to the origin, rotate, then translate back, so the rotation is about the
		// bitmap centre, e.g. (50, 30) for a 100x60 bitmap.
		matrix.setTranslate(-px, -py);
		// The angle is in degrees, and positive values turn clockwise on screen.
		matrix.postRotate(angle);
		matrix.postTranslate(px, py);
		canvas.drawBitmap(b, matrix, paint);
		return new BitmapDrawable(resources, bRotated);
	}

	/**
	 * Round up odd numbers to the next even number. Even numbers are returned unchanged.
	 * @param num number to round up if odd
	 * @return (num + 1) if num is odd, otherwise (num)
	 */
	protected static int RoundUpIfOdd(int num) {
		// num % 2 is -1 for negative odd numbers, so they are also caught, e.g. -3 becomes -2.
		// Integer.MAX_VALUE is odd and wraps to Integer.MIN_VALUE.
		if (num % 2 != 0) {
			return (num + 1);
		} else {
			return num;
		}
	}
}
