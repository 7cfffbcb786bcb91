/*
 * Draws, beneath a row of tab title children, a thin full-width bottom border, a thicker colored
 * indicator under the selected tab, and short vertical dividers between titles. setScrollPosition
 * records the selected index and a 0 to 1 offset toward the next tab. onDraw slides and
 * color-blends the indicator between those two tabs in proportion to that offset. Colors come from
 * a custom TabColorizer when one is set, otherwise from the built-in SimpleTabColorizer, and
 * setting plain indicator or divider colors drops the custom one. Every setter calls invalidate so
 * the strip redraws.
 */
package com.jaldelor.android_pager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * <p>SlidingTabStrip handles the bottom border and tab indicator.</p>
 */
class SlidingTabStrip extends LinearLayout
{
	final private int bottomBorderThickness;
	final private int defaultBottomBorderColor;

	final private Paint bottomBorderPaint;

	private SlidingTabLayout.TabColorizer customColorizer;

	final private int selectedIndicatorThickness;
	final private Paint selectedIndicatorPaint;

	final private float defaultIndicatorOffset;

	final private Paint dividerPaint;

	final private SimpleTabColorizer defaultColorizer;

	private int selectedPosition;
	private float selectionOffset;

	SlidingTabStrip(Context context) {
		this(context, null);
	}

	SlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A LinearLayout skips onDraw by default as a ViewGroup; this turns drawing on so the
		// border, indicator and dividers are painted.
		setWillNotDraw(false);

		final float density = getResources().getDisplayMetrics().density;

		TypedValue outValue = new TypedValue();
		context.getTheme().resolveAttribute(android.R.attr.colorForeground,
				outValue, true);
		final int themeForegroundColor = outValue.data;

		// The border uses the theme's foreground color with alpha 0x26 out of 0xff, about 15%
		// opacity.
		defaultBottomBorderColor = SlidingTabStrip.withAlpha(themeForegroundColor, (byte)0x26);

		defaultColorizer = new SimpleTabColorizer();
		// The built-in colorizer starts with one indicator color and one divider color, so every
		// tab shares them until they are replaced.
		defaultColorizer.setIndicatorColors(0xff33b5e5);
		defaultColorizer.setDividerColors(SlidingTabStrip.withAlpha(themeForegroundColor,
				(byte)0x20));

		// Thicknesses are dp turned into pixels: at density 2 the border is 2 px and the indicator
		// 6 px, and since the cast truncates, at density 0.75 the border is 0 px and the indicator
		// 2 px.
		bottomBorderThickness = (int)(1 * density);
		bottomBorderPaint = new Paint();
		bottomBorderPaint.setColor(defaultBottomBorderColor);

		selectedIndicatorThickness = (int)(3 * density);
		selectedIndicatorPaint = new Paint();
		// Share of the strip height used by the dividers, clamped to 0..1 in onDraw; 0.5 makes
		// them half as tall as the strip.
		defaultIndicatorOffset = 0.5f;

		dividerPaint = new Paint();
		// Divider lines are as thick as the bottom border.
		dividerPaint.setStrokeWidth(bottomBorderThickness);
	}

	void setTabColorizer(SlidingTabLayout.TabColorizer colorizer) {
		customColorizer = colorizer;
		invalidate();
	}

	void setIndicatorColors(int... colors) {
		// Make sure that the custom colorizer is removed
		customColorizer = null;
		defaultColorizer.setIndicatorColors(colors);
		invalidate();
	}

	void setDividerColors(int... colors) {
		// Make sure that the custom colorizer is removed
		customColorizer = null;
		defaultColorizer.setDividerColors(colors);
		invalidate();
	}

	/**
	 * position is the tab on the left and positionOffset how far, from 0 to 1, the scroll has
	 * moved toward the next one.
	 */
	void setScrollPosition(int position, float positionOffset) {
		selectedPosition = position;
		selectionOffset = positionOffset;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final int height = getHeight();
		final int childCount = getChildCount();

		final float dividerOffset = Math.min(Math.max(0f, defaultIndicatorOffset), 1f);
		// For example, a height of 48 px gives dividers 24 px tall, and separatorTop of 12 centres
		// them.
		final int dividerHeightPx = (int)(dividerOffset * height);

		// Thick colored underline below the current selection
		SlidingTabLayout.TabColorizer tabColorizer = customColorizer == null ? defaultColorizer : customColorizer;
		// With no children nothing is drawn for the selection; otherwise selectedPosition must be
		// below childCount for getChildAt to return a view.
		if (childCount > 0) {
			View selectedTitle = getChildAt(selectedPosition);
			int left = selectedTitle.getLeft();
			int right = selectedTitle.getRight();
			int color = tabColorizer.getIndicatorColor(selectedPosition);

			// Interpolates only while moving toward an existing next tab; on the last tab the
			// indicator stays under it.
			if (selectionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
				int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
				if (color != nextColor) {
					// blendColors gives nextColor the weight selectionOffset, so the color reaches
					// the next tab's color as the offset nears 1.
					color = SlidingTabStrip.blendColors(nextColor, color, selectionOffset);
				}

				// Draw the selection partway between the tabs
				View nextTitle = getChildAt(selectedPosition + 1);
				// Both edges move linearly: with the current tab at 0..100, the next at 100..220
				// and offset 0.25, left is 25 and right is 130.
				left = (int)(selectionOffset * nextTitle.getLeft() +
						(1.0f - selectionOffset) * left);
				right = (int)(selectionOffset * nextTitle.getRight() +
						(1.0f - selectionOffset) * right);
			}

			selectedIndicatorPaint.setColor(color);

			canvas.drawRect(left, height - selectedIndicatorThickness, right,
					height, selectedIndicatorPaint);
		}

		// Drawn after the indicator, so the border paints over the indicator's bottom pixels.
		canvas.drawRect(0, height - bottomBorderThickness, getWidth(),
				height, bottomBorderPaint);

		// Vertical separators between the titles
		final int separatorTop = (height - dividerHeightPx) / 2;
		// One divider at the right edge of each child except the last, so n tabs get n-1 dividers.
		for (int i = 0; i < childCount - 1; i++) {
			View child = getChildAt(i);
			dividerPaint.setColor(tabColorizer.getDividerColor(i));
			canvas.drawLine(child.getRight(), separatorTop, child.getRight(),
					separatorTop + dividerHeightPx, dividerPaint);
		}
	}

	/**
	 * Helper method to set the opacity of a color
	 *
	 * @param alpha Value between 0-255 (0% to 100%)
	 */
	private static int withAlpha(int color, byte alpha) {
		return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
	}

	/**
	 * Helper method to blend two colors
	 *
	 * @param color1 The first color to blend
	 * @param color2 The second color to blend
	 * @param ratio Share of the first color, between 0 and 1
	 */
	private static int blendColors(int color1, int color2, float ratio) {
		// Example: ratio 0.25 with red values 200 and 100 gives 200*0.25 + 100*0.75 = 125; the
		// casts truncate, and Color.rgb makes the result fully opaque.
		final float inverseRatio = 1f - ratio;
		float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
		float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
		float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
		return Color.rgb((int)r, (int)g, (int)b);
	}

	private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
		private int[] indicatorColors;
		private int[] dividerColors;

		@Override
		public final int getIndicatorColor(int position) {
			// The index wraps with modulo, so fewer colors than tabs repeat in a cycle: with 2
			// colors, tab 3 uses the color at index 1.
			return indicatorColors[position % indicatorColors.length];
		}

		@Override
		public final int getDividerColor(int position) {
			return dividerColors[position % dividerColors.length];
		}

		void setIndicatorColors(int... colors) {
			indicatorColors = colors;
		}

		void setDividerColors(int... colors) {
			dividerColors = colors;
		}
	}
}
