package com.youdao.cet.view.indicator;

/**
 * Supplies one icon resource per page index, from 0 to getCount() minus 1.
 */
public interface IconPagerAdapter {

	/**
	 * Get icon representing the page at index
	 * 
	 * @param index
	 * @return
	 */
	int getIconResId(int index);

	// From PagerAdapter
	/**
	 * Return the number of pages to display
	 */
	int getCount();
}
