/*
 * Keeps every added element in a main list. A second list holds only the elements for which the
 * subclass's hasConnection returns true. get and size work on the main list, while
 * getConnectionSize and getConnection work on that connected subset.
 */
package info.zenromex.theotown.theotownmod.map;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractConnectionList<T> extends AbstractList<T> {
	private List<T> list;
	private List<T> connectionList;
	
	public AbstractConnectionList() {
		list = new ArrayList<T>(); 
		connectionList = new ArrayList<T>(); 
	}
	/**
	 * @return true if the object has at least one connecting point to another object of this type
	 */
	public abstract boolean hasConnection(T obj);

	@Override
	public T get(int location) {
		return list.get(location);
	}

	@Override
	public int size() {
		return list.size();
	}

	@Override
	public T remove(int location) {
		T obj = list.remove(location);
		// hasConnection is asked again on removal, so its answer for an object must stay the same
		// while the object is stored; otherwise the subset keeps a removed object or misses one.
		if (hasConnection(obj))
			connectionList.remove(obj);
		return obj;
	}

	public boolean add(T object) {
		if (hasConnection(object))
			connectionList.add(object);
		return list.add(object);
	}

	public int getConnectionSize() {
		return connectionList.size();
	}

	public T getConnection(int location) {
		try {
			return connectionList.get(location);
		} catch (Exception e) {
			return null;
		}
	}
}
