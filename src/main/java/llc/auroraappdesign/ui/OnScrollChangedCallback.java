package llc.auroraappdesign.ui;

/**
 * Scroll listener to set the position of the scroll on the view.
 *
 */
public interface OnScrollChangedCallback {
	/**
	 * Called on each scroll change with the values l and t.
	 */
	public void onScroll(int l, int t);
}
