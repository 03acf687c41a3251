/*
 * Lazily created singleton whose statString records the given event name as a click event through
 * the Stats library.
 */
package com.youdao.community.util;

import android.content.Context;

import com.youdao.logstats.Stats;

public class StatsUtils {

	private static StatsUtils statsUtils = null;

	private StatsUtils() {

	}

	public static StatsUtils getInstance() {
		if (statsUtils == null) {
			statsUtils = new StatsUtils();
		}
		return statsUtils;
	}

	public void statString(Context context, String stats) {
		Stats.doEventStatistics(Stats.StatsType.click, stats);
	}

}
