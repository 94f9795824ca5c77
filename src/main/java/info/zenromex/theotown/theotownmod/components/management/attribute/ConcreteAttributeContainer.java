/*
 * Holds one value and one delta for each registered attribute, at the index AttributeFactory
 * assigns, with -1 marking an attribute that has no value. calculateStats recomputes the minimum,
 * maximum, mean and variance over the happiness-flagged entries, and load calls it after reading.
 * isUnhappy reads the cached minimum, so it reflects the values as of the last calculateStats
 * call. Values and deltas are saved as tag-keyed triples in thousandths, so a save and load keeps
 * three decimal places and drops tags the factory does not know.
 */
package info.zenromex.theotown.theotownmod.components.management.attribute;

import info.zenromex.theotown.theotownmod.map.objects.AttributeContainer;
import info.zenromex.theotown.theotownmod.util.Saveable;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Container for attribute values and deltas.
 */
public final class ConcreteAttributeContainer implements AttributeContainer, Saveable  {

    // mean value of the happiness
    private float happinessMean = -1f;
    // minimum, maximum and variance of the happiness
    private float minHappinessValue = -1f, maxHappinessValue = -1f, happinessVariance;

    public float[] values, deltas;
    private int happinessIndex;

    public ConcreteAttributeContainer() {
        // countAttributes prepares the factory first, so both arrays match the number of
        // registered attributes; deltas start at 0 and values at -1.
        values = new float[AttributeFactory.countAttributes()];
        deltas = new float[values.length];

        Arrays.fill(values, -1f);

        // The slot read by getHappiness; it stays -1 until that attribute is evaluated or loaded.
        happinessIndex = AttributeFactory.getIndex(GeneralHappiness.class);
    }

    public final void calculateStats() {
        AttributeFactory.prepare();
        List<Attribute> attributes = AttributeFactory.attributes;

        // Min and max start at opposite ends of [0, 1] so the first counted value replaces both.
        minHappinessValue = 1f;
        maxHappinessValue = 0;
        happinessMean = 0f;
        happinessVariance = 0f;

        int n = 0;
        for (int i = 0; i < values.length; i++) {
            float happiness = values[i];
            // Negative values are unset slots, and non-happiness attributes are left out of every
            // statistic.
            if (happiness >= 0 && attributes.get(i).happiness) {
                minHappinessValue = Math.min(happiness, minHappinessValue);
                maxHappinessValue = Math.max(happiness, maxHappinessValue);
                happinessMean += happiness;
                n++;
            }
        }
        if (n > 0) {
            happinessMean /= n;
            for (int i = 0; i < values.length; i++) {
                float happiness = values[i];
                if (happiness >= 0 && attributes.get(i).happiness) {
                    float difference = happiness - happinessMean;
                    happinessVariance += difference * difference;
                }
            }
            // Population variance: values 0.2 and 0.6 give mean 0.4 and variance (0.04 + 0.04) / 2
            // = 0.04.
            happinessVariance /= n;
        } else {
            // With no rated happiness value all three statistics fall back to -1, which makes
            // isUnhappy false.
            happinessMean = -1f;
            minHappinessValue = -1f;
            maxHappinessValue = -1f;
        }
    }

    public final float getHappiness() {
        return values[happinessIndex];
    }

    @Override
    public final boolean isUnhappy() {
        // at least 1 attribute must be unhappy
        // and not yet unused
        return minHappinessValue <= 0.2f && minHappinessValue >= 0;
    }

    @Override
    public final void load(JsonReader reader) throws IOException {
        // Expects the reader to be inside an already opened object; only the "attributes" key is
        // read and every other value is skipped.
        while (reader.hasNext()) {
            String key = reader.nextName();
            switch (key) {
                case "attributes":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginArray();
                        String tag = reader.nextString();
                        // Stored integers are thousandths, so 523 becomes 0.523.
                        float happiness = reader.nextInt() / 1000f;
                        float delta = reader.nextInt() / 1000f;

                        int index = AttributeFactory.getIndex(tag);
                        if (index >= 0) {
                            values[index] = happiness;
                            deltas[index] = delta;
                        }
                        // Skips any elements after the delta so the inner array can be closed.
                        while (reader.hasNext()) { reader.skipValue(); }
                        reader.endArray();
                    }
                    reader.endArray();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }

        // calculate some statistics
        calculateStats();
    }

    @Override
    public final void save(JsonWriter writer) throws IOException {
        AttributeFactory.prepare();
        List<String> tags = AttributeFactory.tags;
        writer.name("attributes");
        writer.beginArray();
        for (int i = 0; i < values.length; i++) {
            // Unset slots are not written; after a load they keep the -1 set by the constructor.
            if (values[i] >= 0) {
                writer.beginArray();
                writer.value(tags.get(i));
                // The int cast truncates, so 0.5237 is saved as 523.
                writer.value((int) (values[i] * 1000));
                writer.value((int) (deltas[i] * 1000));
                writer.endArray();
            }
        }
        writer.endArray();
    }

    @Override
    public final String toString() {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            AttributeFactory.prepare();
            String tag = AttributeFactory.tags.get(i);
            AttributeFactory.prepare();
            Attribute attr = AttributeFactory.attributes.get(i);
            float value = values[i];

            result.append(tag);
            result.append(": ");
            // Prints None for unset slots; the lines are joined by newlines with no trailing one.
            result.append(value >= 0 ? value : "None");
            result.append(' ');
            result.append(attr.getClass().getSimpleName());
            result.append(attr.happiness ? " (happiness)" : "");
            if (i < values.length - 1) {
                result.append('\n');
            }
        }
        return result.toString();
    }
}
