/*
 * Gives tinted drawables for one use. mutate gives the drawable its own state; without it, the
 * tint would reach other drawables loaded from the same resource.
 */
package se.valtatix.android.otg.shared.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class ImageHelperUtils
{
	private ImageHelperUtils()
	{
	}

	/** A copy of the drawable, tinted in the colour, that leaves other users of it as they were. */
	public static Drawable getDrawableInColor(Context context, int drawableId, int color)
	{
		Drawable drawable = context.getDrawable(drawableId).mutate();
		drawable.setTint(color);
		return drawable;
	}
}
