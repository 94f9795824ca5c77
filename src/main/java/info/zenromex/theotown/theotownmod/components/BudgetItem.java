/*
 * Abstract entry of a budget: subclasses supply a name id and amount, and may become editable by
 * overriding isModifyable together with the four modify accessors below.
 */
package info.zenromex.theotown.theotownmod.components;

public abstract class BudgetItem {

    private DefaultBudget budget;

    public BudgetItem(DefaultBudget budget) {
        this.budget = budget;
    }

    public abstract int getNameId();

    public abstract long getAmount();

    public boolean isVisible() {
        return true;
    }

    public int getExtra() {
        return 0;
    }

    public boolean isModifyable() {
        return false;
    }

    public int getModifyStep() {
        return 1;
    }

    /**
     * These defaults throw, so call the min, max, get and set accessors only on items whose
     * isModifyable returns true.
     */
    public int getMinModifyableValue() {
        throw new UnsupportedOperationException();
    }

    public int getMaxModifyableValue() {
        throw new UnsupportedOperationException();
    }

    public int getModifyable() {
        throw new UnsupportedOperationException();
    }

    public void setModifyable(int value) {
        throw new UnsupportedOperationException();
    }

}
