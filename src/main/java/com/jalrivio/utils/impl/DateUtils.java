package com.jalrivio.utils.impl;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

public class DateUtils {

	/**
	 * Whole days from fromDate to toDate, both written yyyy-MM-dd; an unparsable date throws
	 * @param fromDate
	 * @param toDate
	 * @return to minus from, in days
	 */
	public static long dateDiff(String fromDate, String toDate) {

		// The same day gives 0, and a toDate before fromDate gives a negative count; surrounding
		// spaces are trimmed.
		return ChronoUnit.DAYS.between(LocalDate.parse(fromDate.trim()), LocalDate.parse(toDate.trim()));
	}

}
