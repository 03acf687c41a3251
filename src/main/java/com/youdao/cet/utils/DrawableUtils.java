/*
 * Builds a two-layer drawable from the circular shape resource, with a horizontally clipped copy
 * underneath the full shape.
 */
package com.youdao.cet.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.Gravity;

import com.youdao.cet.R;

import org.xmlpull.v1.XmlPullParser;

public class DrawableUtils {

	public static Drawable createDrawable(Context context) {
		Drawable shape = new ShapeDrawable();
		try {
			Resources resources = context.getResources();
			XmlPullParser parser = resources.getXml(R.drawable.circular);
			// If loading fails, the empty ShapeDrawable created above is kept, so a drawable is
			// always returned.
			shape = ShapeDrawable.createFromXml(resources, parser);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The clip reveals the shape from the left in proportion to its level, from 0 (nothing
		// shown) to 10000 (all shown).
		ClipDrawable clipDrawable = new ClipDrawable(shape, Gravity.LEFT,
				ClipDrawable.HORIZONTAL);
		Drawable[] array = new Drawable[] { clipDrawable, shape };
		LayerDrawable layerDrawable = new LayerDrawable(array);
		return layerDrawable;

	}

}
