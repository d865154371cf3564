package androidx.cardview;

public final class R {

	private R() {}

	/* AUTO-GENERATED FILE.  DO NOT MODIFY. */

	/**
	 * Attribute declarations.
	 */
	public static final class attr {
		public static final int cardBackgroundColor=2130968750;
		public static final int cardCornerRadius=2130968751;
		public static final int cardElevation=2130968752;
		public static final int cardMaxElevation=2130968754;
		public static final int cardPreventCornerOverlap=2130968755;
		public static final int cardUseCompatPadding=2130968756;
		public static final int contentPadding=2130968927;
		public static final int contentPaddingBottom=2130968928;
		public static final int contentPaddingLeft=2130968930;
		public static final int contentPaddingRight=2130968931;
		public static final int contentPaddingTop=2130968933;
		public static final int cardViewStyle=2130968757;

		private attr() {}
	}

	/**
	 * Color declarations.
	 */
	public static final class color {
		public static final int cardview_dark_background=2131099691;
		public static final int cardview_light_background=2131099692;
		public static final int cardview_shadow_end_color=2131099693;
		public static final int cardview_shadow_start_color=2131099694;

		private color() {}
	}

	/**
	 * Dimension declarations.
	 */
	public static final class dimen {
		public static final int cardview_compat_inset_shadow=2131165272;
		public static final int cardview_default_elevation=2131165273;
		public static final int cardview_default_radius=2131165274;

		private dimen() {}
	}

	/**
	 * Style declarations.
	 */
	public static final class style {
		public static final int Base_CardView=2131886103;
		public static final int CardView=2131886374;
		public static final int CardView_Dark=2131886375;
		public static final int CardView_Light=2131886376;

		private style() {}
	}

	/**
	 * Style attribute declarations.
	 */
	public static final class styleable {
		/**
		 * <p>This symbol is the offset where the {@link android.R.attr#minWidth}
		 * attribute's value can be found in the {@link #CardView} array.
		 */
		public static final int CardView_android_minWidth=0;
		/**
		 * <p>This symbol is the offset where the {@link android.R.attr#minHeight}
		 * attribute's value can be found in the {@link #CardView} array.
		 */
		public static final int CardView_android_minHeight=1;
		/**
		 * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardBackgroundColor}
		 * attribute's value can be found in the {@link #CardView} array.
		 */
		public static final int CardView_cardBackgroundColor=2;
		/**
		 * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardCornerRadius}
		 * attribute's value can be found in the {@link #CardView} array.
		 */
		public static final int CardView_cardCornerRadius=3;
		/**
		 * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardElevation}
		 * attribute's value can be found in the {@link #CardView} array.
		 */
		public static final int CardView_cardElevation=4;
		/**
		 * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardMaxElevation}
		 * attribute's value can be found in the {@link #CardView} array.
		 */
		public static final int CardView_cardMaxElevation=5;
		/**
		 * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardPreventCornerOverlap}
		 * attribute's value can be found in the {@link #CardView} array.
		 */
		public static final int CardView_cardPreventCornerOverlap=6;
		/**
		 * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardUseCompatPadding}
		 * attribute's value can be found in the {@link #CardView} array.
		 */
		public static final int CardView_cardUseCompatPadding=7;
		/**
		 * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPadding}
		 * attribute's value can be found in the {@link #CardView} array.
		 */
		public static final int CardView_contentPadding=8;
		/**
		 * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingBottom}
		 * attribute's value can be found in the {@link #CardView} array.
		 */
		public static final int CardView_contentPaddingBottom=9;
		/**
		 * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingLeft}
		 * attribute's value can be found in the {@link #CardView} array.
		 */
		public static final int CardView_contentPaddingLeft=10;
		/**
		 * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingRight}
		 * attribute's value can be found in the {@link #CardView} array.
		 */
		public static final int CardView_contentPaddingRight=11;
		/**
		 * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingTop}
		 * attribute's value can be found in the {@link #CardView} array.
		 */
		public static final int CardView_contentPaddingTop=12;
		/**
		 * Attributes that can be used with a CardView.
		 * @see #CardView_android_minWidth
		 * @see #CardView_android_minHeight
		 * @see #CardView_cardBackgroundColor
		 * @see #CardView_cardCornerRadius
		 * @see #CardView_cardElevation
		 * @see #CardView_cardMaxElevation
		 * @see #CardView_cardPreventCornerOverlap
		 * @see #CardView_cardUseCompatPadding
		 * @see #CardView_contentPadding
		 * @see #CardView_contentPaddingBottom
		 * @see #CardView_contentPaddingLeft
		 * @see #CardView_contentPaddingRight
		 * @see #CardView_contentPaddingTop
		 */
		public static final int[] CardView = {
			16843071, 16843072, 2130968750, 2130968751,
			2130968752, 2130968754, 2130968755, 2130968756,
			2130968927, 2130968928, 2130968930, 2130968931,
			2130968933
		};

		private styleable() {}
	}
}
