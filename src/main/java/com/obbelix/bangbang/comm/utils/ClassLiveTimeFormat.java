/*
 * Splits a millisecond timestamp string into year, month, day, hour and minute in the default time
 * zone, returning null for null or non-numeric input.
 */
package com.obbelix.bangbang.comm.utils;

import com.obbelix.comm.BBLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ClassLiveTimeFormat {
	
	public static int[] getTimeArrar(String timeStamp){
		int[] time = null;
		if(timeStamp != null){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
			try {
				String[] timeArray  = sdf.format(new Date(Long.parseLong(timeStamp))).split("-" );
				time = new int[timeArray.length];
				for (int i = 0, j = 0; i < timeArray.length; i++,j++) {
					time[j] = Integer.parseInt(timeArray[i]);
					// Months format as 1 to 12 and become zero-based here, matching
					// java.util.Calendar numbering: March, 3, is stored as 2.
					if(j == 1 && time[j] != 0){
						time[j] = time[j] - 1;
					}
				}
			} catch (NumberFormatException e) {
				BBLog.w("obbelix", e);
			}
		}
		return time;
	}
}
