/*
 * Keeps building drafts in three buckets for levels 1 to 3 and exposes them as one flat list
 * ordered by level. Index-based methods walk the buckets, subtracting each bucket's size until the
 * index falls inside one.
 */
package info.zenromex.theotown.theotownmod.util;

import info.zenromex.theotown.theotownmod.draft.BuildingDraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * List of building drafts which saves them ordered by their levels.
 * Drafts can be retrieved as normal AbstractList with BuildingDraft objects.
 * 
 * @see AbstractList
 */
public final class BuildingDraftList extends AbstractList
{
	/**
	 * Bucket i holds drafts of level i+1. A level outside 1..3 makes add throw
	 * IndexOutOfBoundsException.
	 */
	private List<List<BuildingDraft>> drafts;
	
	public BuildingDraftList()
	{
		drafts = new ArrayList<List<BuildingDraft>>(3);
		
		drafts.add(new ArrayList<BuildingDraft>());
		drafts.add(new ArrayList<BuildingDraft>());
		drafts.add(new ArrayList<BuildingDraft>());
	}
	
	private boolean add(BuildingDraft draft)
	{
		drafts.get(draft.level-1).add(draft);
		
		return true;
	}
	
	/**
	 * The index is ignored. The draft goes to the end of its level's bucket, which keeps the list
	 * ordered by level.
	 */
	@Override
	public void add(int index, Object element)
	{
		add((BuildingDraft)element);
	}

	@Override
	public boolean add(Object object)
	{
		return add((BuildingDraft)object);
	}
	
	@Override
	public void clear()
	{
		drafts.get(0).clear();
		drafts.get(1).clear();
		drafts.get(2).clear();
	}

	@Override
	public boolean contains(Object object)
	{
		return drafts.get(0).contains(object) || drafts.get(1).contains(object) || drafts.get(2).contains(object);
	}

	/**
	 * Example: bucket sizes 2, 0, 4 and index 3. Since 3 >= 2 the index becomes 1 in bucket 1,
	 * then 1 >= 0 passes it on to bucket 2, which returns its second entry.
	 */
	@Override
	public Object get(int index)
	{
		int i = 0;
		while (index >= drafts.get(i).size() && i < 3)
		{
			index -= drafts.get(i).size();
			i++;
		}
		return drafts.get(i).get(index);
	}

	@Override
	public boolean isEmpty()
	{
		return drafts.get(0).isEmpty() && drafts.get(1).isEmpty() && drafts.get(2).isEmpty();
	}

	@Override
	public Object remove(int index)
	{
		int i = 0;
		while (index >= drafts.get(i).size() && i < 3)
		{
			index -= drafts.get(i).size();
			i++;
		}
		return drafts.get(i).remove(index);
	}

	/**
	 * Removes only the first match, searching level 1 first. Short-circuiting stops once a bucket
	 * reports a removal.
	 */
	@Override
	public boolean remove(Object object)
	{
		return drafts.get(0).remove(object) || drafts.get(1).remove(object) || drafts.get(2).remove(object);
	}

	/**
	 * The new draft stays in the bucket the index falls in, whatever its own level.
	 */
	@Override
	public Object set(int index, Object object)
	{
		BuildingDraft draft = (BuildingDraft)object;
		
		int i = 0;
		while (index >= drafts.get(i).size() && i < 3)
		{
			index -= drafts.get(i).size();
			i++;
		}
		return drafts.get(i).set(index, draft);
	}

	@Override
	public int size()
	{
		return drafts.get(0).size() + drafts.get(1).size() + drafts.get(2).size();
	}
}
