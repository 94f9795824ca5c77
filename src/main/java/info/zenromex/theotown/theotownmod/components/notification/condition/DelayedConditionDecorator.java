/*
 * Wraps a condition so that it reports true only once the wrapped one has held for delayDays days
 * of the city's absolute day count. A false result clears the trigger, so the wait starts over.
 * The saved state is delayDays, triggerDay and the wrapped condition's own fields, nested under
 * condition.
 */
package info.zenromex.theotown.theotownmod.components.notification.condition;

import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Date;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;

public final class DelayedConditionDecorator extends ConditionDecorator
{
	private long triggerDay;
	private long delayDays;
	
	/**
	 * This flag is not saved, so after a load the next true result restarts the wait from that
	 * day.
	 */
	private boolean isTriggered;
	
	public DelayedConditionDecorator(Condition condition, long delayDays)
	{
		super(condition);
		this.delayDays = delayDays;
		isTriggered = false;
	}
	
	@Override
	public boolean evaluate()
	{
		if (condition.evaluate())
		{
			long date = ((Date)city.components[CityComponent.TYPE_DATE]).getAbsoluteDay();
			if (!isTriggered)
			{
				isTriggered = true;
				triggerDay = date;
			}
			// If the trigger fired on day 100 with delayDays 3, days 100 to 102 give false and day
			// 103 gives true.
			return date - triggerDay >= delayDays;
		}
		else
			isTriggered = false;
		return false;
	}

	@Override
	public void load(JsonReader reader) throws IOException
	{
		while (reader.hasNext())
		{
			String key = reader.nextName();
			switch (key)
			{
			case "delayDays":
				delayDays = reader.nextLong();
				break;
			case "triggerDay":
				triggerDay = reader.nextLong();
				break;
				
			case "condition":
				reader.beginObject();
				condition.load(reader);
				reader.endObject();
				break;
				
			default:
				reader.skipValue();
			}
		}
	}
	
	@Override
	public void save(JsonWriter writer) throws IOException
	{
		writer.name("delayDays").value(delayDays);
		writer.name("triggerDay").value(triggerDay);
		writer.name("condition").beginObject();
		condition.save(writer);
		writer.endObject();
	}

}
