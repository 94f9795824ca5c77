package info.zenromex.theotown.theotownmod.components.management.attribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates all used attribute instances and allows to access them via tag.
 * The access is optimized for fast memory access.<br/>
 * So the happiness and attributes of a building are stored in continuous memory
 * with access by the index found by using the tag.
 */
public final class AttributeFactory {

    // instances of the attributes are stored within this container array
    public static List<Attribute> attributes;
    // tags are stored corresponding to the indices of the attributes
    static List<String> tags;
    // map the tags to the attributes
    private static Map<String, Attribute> tagToAttribute;
    /**
     * Every map and list here shares the same index for a given attribute.
     */
    private static Map<Class<? extends Attribute>, Integer> classToIndex;
    private static Map<String, Integer> tagToIndex;
    private static Map<Attribute, String> attributeToTag;

    /**
     * Tags must be unique. A duplicate throws before anything is added, so the lists and maps stay
     * aligned.
     */
    private static void add(String tag, Attribute attr) {
        if (tagToAttribute.keySet().contains(tag)) {
            throw new IllegalArgumentException("Tag " + tag + " already in use!");
        }
        attributes.add(attr);
        tags.add(tag);
        tagToAttribute.put(tag, attr);
        // Keyed by runtime class, so a second instance of the same class would replace the earlier
        // class index.
        classToIndex.put(attr.getClass(), attributes.size() - 1);
        tagToIndex.put(tag, attributes.size() - 1);
        attributeToTag.put(attr, tag);

        attr.setIndex(attributes.size() - 1);
    }

    /**
     * Every public accessor calls prepare first, so the tables are built on first use.
     */
    public static int countAttributes() {
        prepare();
        return attributes.size();
    }

    /**
     *
     * @param attribute the attribute class that is needed
     * @return attribute
     */
    public static Attribute getAttribute(Class<? extends Attribute> attribute) {
        prepare();
        // An unknown class gives index -1, and attributes.get(-1) then throws
        // IndexOutOfBoundsException.
        return attributes.get(getIndex(attribute));
    }

    /**
     * Retrieves the index of the attribute by its class.
     *
     * @param cl the attribute class
     * @return the index of the corresponding attribute, -1 if unknown
     */
    public static int getIndex(Class<? extends Attribute> cl) {
        prepare();
        return classToIndex.containsKey(cl) ? classToIndex.get(cl) : -1;
    }

    /**
     * Retrieves the index of the attribute by its tag.
     *
     * @param tag the attribute tag
     * @return the index of the corresponding attribute, -1 if unknown
     */
    public static int getIndex(String tag) {
        prepare();
        return tagToIndex.containsKey(tag) ? tagToIndex.get(tag) : -1;
    }

    /**
     * Retrieves the tag of the given attribute.
     *
     * @param attr the attribute
     * @return the tag of the corresponding attribute
     */
    public static String getTag(Attribute attr) {
        prepare();
        return attributeToTag.get(attr);
    }

    public static void prepare() {
        if (attributes != null)
            return;
        // attributes is assigned before any add. Attribute constructors call getIndex, which calls
        // prepare again; that call returns early instead of recursing. Each constructor can only
        // find attributes that were added before it.
        attributes = new ArrayList<>();
        tags = new ArrayList<>();
        tagToAttribute = new HashMap<>();
        classToIndex = new HashMap<>();
        tagToIndex = new HashMap<>();
        attributeToTag = new HashMap<>();

        // The order fixes each attribute's index, and with it the layout of the values arrays.
        // Saved data refers to tags, not indices. Crime, fire brigade, environment and free time
        // look up attributes listed above them.
        add("edl", new EducationLowAttribute());
        add("edh", new EducationHighAttribute());
        add("crm", new CrimeAttribute());
        add("fire", new FireDangerAttribute());
        add("wp", new WaterPollutionAttribute());
        add("plt", new PollutionAttribute());
        add("prk", new ParkAttribute());
        add("sp", new SportAttribute());

        // happiness attributes must always be added after common attributes
        // that they have the right indices
        add("fth", new ReligionHappiness());
        add("hlth", new HealthHappiness());
        add("hedu", new EducationHappiness());
        add("hlvl", new LevelHappiness());
        add("htx", new TaxesHappiness());
        add("htr", new TransportationHappiness());
        add("hzn", new ZoneHappiness());
        add("hspl", new SupplyHappiness());
        add("hft", new FreeTimeHappiness());
        add("henv", new EnvironmentHappiness());
        add("hpd", new PoliceHappiness());
        add("hfd", new FireBrigadeHappiness());
        add("hpk", new ParkHappiness());
        add("hsp", new SportHappiness());
        add("hgen", new GeneralHappiness());
    }
}
