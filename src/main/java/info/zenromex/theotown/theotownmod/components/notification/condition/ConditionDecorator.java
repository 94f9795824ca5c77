/*
 * Base for conditions that wrap another condition and share its city.
 */
package info.zenromex.theotown.theotownmod.components.notification.condition;

public abstract class ConditionDecorator extends Condition
{
	protected Condition condition;
	
	public ConditionDecorator(Condition condition)
	{
		super(condition.getCity());
		this.condition = condition;
	}
}
