/*
 * Shades buildings by the value of a single attribute, taken from each building's attribute
 * container, and shows that attribute's own icon. Both constructors turn the attribute into an
 * index through its tag. getInvolvedIntensity then reads that slot of the container's values
 * array.
 */
package info.zenromex.theotown.theotownmod.tools.marker;

import info.zenromex.theotown.theotownmod.components.management.attribute.Attribute;
import info.zenromex.theotown.theotownmod.components.management.attribute.AttributeFactory;
import info.zenromex.theotown.theotownmod.components.management.attribute.ConcreteAttributeContainer;
import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.map.objects.Building;

public final class AttributeMarker extends BuildingMarker {
	private int attribute;
	private int icon;
	
	/**
	 * This form calls AttributeFactory.prepare() before it indexes the attributes list. The stored
	 * index is looked up again from the tag, so it need not equal the argument.
	 */
	public AttributeMarker(int attribute) {
		AttributeFactory.prepare();
		Attribute attr = AttributeFactory.attributes.get(attribute);
		this.attribute = AttributeFactory.getIndex(AttributeFactory.getTag(attr));
		icon = attr.icon;
	}
	
	public AttributeMarker(Attribute attribute) {
		this.attribute = AttributeFactory.getIndex(AttributeFactory.getTag(attribute));
		this.icon = attribute.icon;
	}
	
	@Override
	public final boolean buildingIsInvolved(Building building) {
		// Leaves out decorations, buildings that are under construction or empty, buildings
		// without a container, and any building whose value for the attribute is negative.
		return building.draft.buildingType.rci
				&& building.draft.buildingType != BuildingType.DECORATION
				&& !building.inConstruction() && !building.isEmpty
				&& building.attributeContainer != null && getInvolvedIntensity(building) >= 0f;
	}

	@Override
	public final int getIcon() {
		return icon;
	}

	@Override
	public final float getInvolvedIntensity(Building building) {
		ConcreteAttributeContainer container = (ConcreteAttributeContainer) building.attributeContainer;
		return container != null ? container.values[attribute] : 0f;
	}
	
}
