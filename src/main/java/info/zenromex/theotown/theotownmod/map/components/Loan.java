/*
 * Holds a loan's issue and target days, its monthly price and its estate. It is created with fixed
 * amounts or read from JSON pairs.
 */
package info.zenromex.theotown.theotownmod.map.components;

import info.zenromex.theotown.theotownmod.util.json.JsonReader;

import java.io.IOException;

public final class Loan {
	public long issuedDay;
	public long targetDay;
	public long pricePerMonth;
	public long estate;

	public Loan(long issuedDay, long targetDay) {
		this.issuedDay = issuedDay;
		this.targetDay = targetDay;
		// New loans always start at 500 per month and an estate of 10000.
		this.pricePerMonth = 500l;
		this.estate = 10000l;
	}

	/**
	 * Reads pairs until the current object ends, leaving beginObject and endObject to the caller.
	 * Missing keys stay 0 and unknown keys are skipped.
	 */
	public Loan(JsonReader reader) throws IOException {
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("issued day"))
				issuedDay = reader.nextLong();
			else if (name.equals("target day"))
				targetDay = reader.nextLong();
			else if (name.equals("price per month"))
				pricePerMonth = reader.nextLong();
			else if (name.equals("estate"))
				estate = reader.nextLong();
			else
				reader.skipValue();
		}
	}
}
