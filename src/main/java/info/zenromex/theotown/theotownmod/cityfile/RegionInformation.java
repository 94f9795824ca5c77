/*
 * Holds a region's name, id and per-city lock and waiting state, built from region.json and
 * written back by MapDirectory.saveRegionInformation. Cities are keyed by file name. An unlocked
 * or waiting state counts only when its stored sign matches one rebuilt from the city data and the
 * region id; otherwise the city reads as locked or not waiting.
 */
package info.zenromex.theotown.theotownmod.cityfile;

import android.util.Base64;

import info.zenromex.theotown.theotownmod.maploader.CityKeeper;
import info.zenromex.theotown.theotownmod.util.IdGenerator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class RegionInformation {

	public String name;
	String id;
	Map<String, CityInformation> nameToInformation = new HashMap<>();

	public static final class CityInformation {
		String name;
		public boolean locked;
		public boolean created;
		public boolean waiting;
		int waitingTime;
		long waitingStart;
		/**
		 * Starts a wait of the given milliseconds, measured from now.
		 */
		public void setTimeUntilUnlock(int millis) {
			waiting = true;
			waitingStart = System.currentTimeMillis();
			waitingTime = millis;
		}
		/**
		 * Remaining milliseconds, negative once the wait is over.
		 */
		public int timeUntilUnlockInMS() {
			return (int) (waitingStart + waitingTime - System.currentTimeMillis());
		}
	}

	/**
	 * Base64 of the name followed by the region id, so the same city gets a different sign in
	 * another region.
	 */
	final String generateSign(String realName) {
		return Base64.encodeToString((realName + id).getBytes(), Base64.DEFAULT);
	}

	public final CityInformation getCityInformation(CityKeeper city) {
		return nameToInformation.get(city.file.getName());
	}

	RegionInformation(JSONObject json, List<CityKeeper> cities) throws JSONException {
		name = json.optString("name", "Stuckenborstel");
		id = json.optString("id", "");
		// A missing or empty id gets a fresh one, which is stored only when the region is saved.
		if (id.isEmpty()) {
			id = IdGenerator.generateId();
		}

		JSONObject citiesJSON = null;
		if (json.has("cities")) {
			citiesJSON = json.getJSONObject("cities");
		}

		// Load city information
		for (CityKeeper city : cities) {
			String cityName = city.file.getName();

			CityInformation information = new CityInformation();
			information.name = cityName;

			// Cities absent from the file start locked and not created. Only cities in the given
			// list get entries, so stored entries for other names are dropped on the next save.
			if (citiesJSON != null && citiesJSON.has(cityName)) {
				JSONObject cityJSON = citiesJSON.getJSONObject(cityName);

				// A missing locked flag defaults to locked.
				information.locked = cityJSON.optBoolean("locked", true);
				information.created = cityJSON.optBoolean("created", false);
				information.waiting = cityJSON.optBoolean("waiting", false);

				if (!information.locked) {
					// Verify lock
					information.locked = !cityJSON.optString("sign", "").equals(generateSign(cityName));
				}

				if (information.waiting) {
					information.waitingTime = cityJSON.optInt("waiting time");
					information.waitingStart = cityJSON.optLong("waiting start");

					// Waiting stays true only when the sign over name, start and duration matches.
					information.waiting = cityJSON.optString("sign waiting", "").equals(generateSign(cityName + "," + information.waitingStart + "," + information.waitingTime));
				}
			} else {
				information.locked = true;
				information.created = false;
			}

			nameToInformation.put(cityName, information);
		}
	}
}
