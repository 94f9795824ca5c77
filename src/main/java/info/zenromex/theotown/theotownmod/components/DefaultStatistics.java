/*
 * Records a daily time series for each of a fixed set of city statistics, and saves and loads them
 * as JSON. Each item has an IntList holding interleaved (day, value) pairs at the same index as
 * the item in items. nextDay appends at most one pair per item per absolute day. The accessors
 * read a pair by entry index. bind must pass the city to every item before nextDay can evaluate
 * them.
 */
package info.zenromex.theotown.theotownmod.components;

import info.zenromex.theotown.theotownmod.components.statistics.BuildingsItem;
import info.zenromex.theotown.theotownmod.components.statistics.CarsItem;
import info.zenromex.theotown.theotownmod.components.statistics.CommercialLvl1Item;
import info.zenromex.theotown.theotownmod.components.statistics.CommercialLvl2Item;
import info.zenromex.theotown.theotownmod.components.statistics.CommercialLvl3Item;
import info.zenromex.theotown.theotownmod.components.statistics.EducationHighItem;
import info.zenromex.theotown.theotownmod.components.statistics.EducationLowItem;
import info.zenromex.theotown.theotownmod.components.statistics.HealthItem;
import info.zenromex.theotown.theotownmod.components.statistics.IncomeItem;
import info.zenromex.theotown.theotownmod.components.statistics.IndustrialLvl1Item;
import info.zenromex.theotown.theotownmod.components.statistics.IndustrialLvl2Item;
import info.zenromex.theotown.theotownmod.components.statistics.IndustrialLvl3Item;
import info.zenromex.theotown.theotownmod.components.statistics.InhabitantsAllItem;
import info.zenromex.theotown.theotownmod.components.statistics.InhabitantsLvl1Item;
import info.zenromex.theotown.theotownmod.components.statistics.InhabitantsLvl2Item;
import info.zenromex.theotown.theotownmod.components.statistics.InhabitantsLvl3Item;
import info.zenromex.theotown.theotownmod.components.statistics.MoneyItem;
import info.zenromex.theotown.theotownmod.components.statistics.RailsItem;
import info.zenromex.theotown.theotownmod.components.statistics.ResidentialLvl1Item;
import info.zenromex.theotown.theotownmod.components.statistics.ResidentialLvl2Item;
import info.zenromex.theotown.theotownmod.components.statistics.ResidentialLvl3Item;
import info.zenromex.theotown.theotownmod.components.statistics.RoadsItem;
import info.zenromex.theotown.theotownmod.components.statistics.StatisticsItem;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Date;
import info.zenromex.theotown.theotownmod.map.components.Statistics;
import info.zenromex.theotown.theotownmod.stapel2d.util.IntList;
import info.zenromex.theotown.theotownmod.util.Saveable;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DefaultStatistics extends Statistics implements Saveable {
    /**
     * The order of this list fixes the index of each item's series in data; load matches series
     * back to items by tag, not by position.
     */
    public List<StatisticsItem> items;
    /**
     * Series i holds day at even positions and value at odd positions. Its size is always even, so
     * a size of 6 means 3 entries.
     */
    private IntList[] data;

    public DefaultStatistics() {
        this.items = new ArrayList<>();

        items.add(new InhabitantsAllItem());
        items.add(new InhabitantsLvl1Item());
        items.add(new InhabitantsLvl2Item());
        items.add(new InhabitantsLvl3Item());
        items.add(new ResidentialLvl1Item());
        items.add(new ResidentialLvl2Item());
        items.add(new ResidentialLvl3Item());
        items.add(new CommercialLvl1Item());
        items.add(new CommercialLvl2Item());
        items.add(new CommercialLvl3Item());
        items.add(new IndustrialLvl1Item());
        items.add(new IndustrialLvl2Item());
        items.add(new IndustrialLvl3Item());
        items.add(new MoneyItem());
        items.add(new IncomeItem());
        items.add(new HealthItem());
        items.add(new EducationLowItem());
        items.add(new EducationHighItem());
        items.add(new BuildingsItem());
        items.add(new RoadsItem());
        items.add(new CarsItem());
        items.add(new RailsItem());

        this.data = new IntList[items.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = new IntList();
        }
    }

    @Override
    public final void bind(City city) {
        super.bind(city);

        for (int i = 0; i < items.size(); i++) {
            StatisticsItem item = items.get(i);
            item.bind(city);
        }
    }

    public final int countEntries(int index) {
        return data[index].size / 2;
    }

    /**
     * The entry index comes first and the item index second.
     */
    public final int getDay(int index, int item) {
        return data[item].data[index * 2];
    }

    public final StatisticsItem getItem(int index) {
        return items.get(index);
    }

    @Override
    public final void load(JsonReader reader) throws IOException {
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "data":
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String name = reader.nextName();
                        int i;
                        // A tag with no matching item leaves i equal to items.size() and its array
                        // is skipped.
                        for (i = 0; i < items.size(); i++) {
                            if (items.get(i).getTag().equals(name))
                                break;
                        }
                        if (i < items.size()) {
                            IntList list = data[i];
                            reader.beginArray();
                            while (reader.hasNext()) {
                                int val = reader.nextInt();
                                // A leading negative value stores the capacity
                                if (val < 0 && list.isEmpty()) {
                                    // The capacity is encoded as -(capacity + 1) so that even
                                    // capacity 0 stays negative. Example: a stored -9 restores a
                                    // capacity of 8.
                                    list.data = Arrays.copyOf(list.data, -(val + 1));
                                    // 2: end of array
                                    if (reader.peek() == 2)
                                        break;
                                    val = reader.nextInt();
                                }
                                // Values are read in pairs, day then value, mirroring the layout
                                // save writes.
                                int val2 = reader.nextInt();
                                list.add(val);
                                list.add(val2);
                            }
                            reader.endArray();
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    break;
                default:
                    reader.skipValue();
            }
        }
    }

    @Override
    public final void nextDay() {
        int day = (int) ((Date) city.components[CityComponent.TYPE_DATE]).getAbsoluteDay();
        for (int i = 0; i < items.size(); i++) {
            StatisticsItem item = items.get(i);
            int val = item.evaluate();
            IntList list = data[i];
            // Appends only when the day is past the last recorded day, so a second call on the
            // same day, or on an earlier day, records nothing.
            if (list.isEmpty() || list.data[list.size - 2] < day) {
                list.add(day);
                list.add(val);
            }
        }
    }

    public final int getValue(int index, int item) {
        return data[item].data[index * 2 + 1];
    }

    @Override
    public final void save(JsonWriter writer) throws IOException {
        writer.name("data").beginObject();
        for (int i = 0; i < items.size(); i++) {
            StatisticsItem item = items.get(i);
            IntList list = data[i];
            writer.name(item.getTag());
            writer.beginArray();
            // Writes the backing array's capacity ahead of the pairs, in the negative form load
            // decodes. Only the first size slots are written after it.
            writer.value(-list.data.length - 1);
            for (int a = 0; a < list.size; a++) {
                writer.value(list.data[a]);
            }
            writer.endArray();
        }
        writer.endObject();
    }
}
