/*
 * Keeps the game calendar of 30-day months and 12-month years, plus a separate animation clock.
 * Each update measures real milliseconds since the previous call. It advances dayPart by that
 * share of the day length for the current speed and fires the city's day, month and year events.
 * It also advances animationTime by a speed-scaled delta. Speed 2 is a pause.
 */
package info.zenromex.theotown.theotownmod.components;

import android.os.SystemClock;

import info.zenromex.theotown.theotownmod.map.components.Date;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;

import java.io.IOException;

public final class DefaultDate extends Date {

	/**
	 * Zero means no previous update, so the first update measures no elapsed time.
	 */
	private long lastUpdate;
	public int day, month, year;
	public long absoluteDay;
	public int speed;
	public int animationTime;
	public int animationTimeDelta;
	public float dayPart;

	public DefaultDate() {
		lastUpdate = 0;
		day = 1;
		month = 1;
		year = 1;
		absoluteDay = 1;
		speed = 0;
		animationTime = 0;
	}

	public DefaultDate(JsonReader reader) throws IOException {
		while (reader.hasNext()) {
			String name = reader.nextName();
			switch (name) {
			case "day":
				day = reader.nextInt();
				break;
			case "month":
				month = reader.nextInt();
				break;
			case "year":
				year = reader.nextInt();
				break;
			case "absolute day":
				absoluteDay = reader.nextInt();
				break;
			case "speed":
				speed = reader.nextInt();
				break;
			case "animation time":
				animationTime = reader.nextInt();
				break;
			case "animation time delta":
				animationTimeDelta = reader.nextInt();
				break;
			case "day part":
				dayPart = reader.nextFloat();
				break;
			default:
				reader.skipValue();
				break;
			}
		}
	}

	/**
	 * Resets the reference time, so time before this call is not counted by the next update.
	 */
	public final void flushTime() {
		lastUpdate = SystemClock.uptimeMillis();
	}

	@Override
	public final long getAbsoluteDay() {
		return absoluteDay;
	}

	@Override
	public final int getAnimationTime() {
		return animationTime;
	}

	@Override
	public final int getAnimationTimeDelta() {
		return animationTimeDelta;
	}

	@Override
	public final float getDayPart() {
		return dayPart;
	}

	@Override
	public final int getYear() {
		return year;
	}

	@Override
	public final void update() {
		long time = SystemClock.uptimeMillis();

		if (lastUpdate == 0) {
			lastUpdate = time;
		}

		int elapsed = (int) (time - lastUpdate);

		// Real milliseconds per game day: speed 3 is fastest at 400 and speed 4 slowest at 8000.
		int delayPerDay = 0;
		switch (speed) {
		case 0:
			delayPerDay = 2000;
			break;
		case 1:
			delayPerDay = 900;
			break;
		case 3:
			delayPerDay = 400;
			break;
		case 4:
			delayPerDay = 8000;
			break;
		}

		if (speed != 2) {
			// At speed 1, 450 ms adds 0.5; at most one day passes per call, because dayPart is
			// reset to 0 and any overshoot is dropped.
			dayPart += ((float) elapsed / delayPerDay);

			if (dayPart >= 1) {
				city.nextDay();
				dayPart = 0;
				day += 1;
				absoluteDay += 1;

				// Day 31 rolls to day 1 of the next month; month 13 then rolls to the next year.
				if (day > 30) {
					month += 1;
					day = 1;
					city.nextMonth();
				}
				if (month > 12) {
					year += 1;
					day = 1;
					month = 1;
					city.nextYear();
				}
			}
		}

		int timeDiff = (int) (time - lastUpdate);
		// Differences that are negative or above 10 seconds count as zero, so long gaps do not
		// jump animations.
		if (timeDiff < 0 || timeDiff > 10000) // Ignore negative or overly large
												// time differences
			timeDiff = 0;

		// Scales real time by 1, 4, 0, 8 and 1/4 for speeds 0 through 4.
		switch (speed) {
		case 0:
			animationTimeDelta = (timeDiff);
			break;
		case 1:
			animationTimeDelta = (timeDiff * 4);
			break;
		case 2:
			animationTimeDelta = (0);
			break;
		case 3:
			animationTimeDelta = (timeDiff * 8);
			break;
		case 4:
			animationTimeDelta = (timeDiff / 4);
			break;
		}
		animationTime += (animationTimeDelta);
		if (animationTime < 0) {
			animationTime = 0;
		}

		lastUpdate = time;
	}

}
