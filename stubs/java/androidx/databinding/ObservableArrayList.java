/*
 * Stand-in for databinding-runtime's ObservableArrayList, which the registries here do not serve
 * (databinding-common, which is served, holds ObservableList): an ArrayList that tells its
 * callbacks about each item added.
 */
package androidx.databinding;

import java.util.ArrayList;
import java.util.List;

public class ObservableArrayList<T> extends ArrayList<T> implements ObservableList<T> {
    private final List<OnListChangedCallback> callbacks = new ArrayList<>();

    @Override
    public void addOnListChangedCallback(OnListChangedCallback<? extends ObservableList<T>> callback) {
        callbacks.add(callback);
    }

    @Override
    public void removeOnListChangedCallback(OnListChangedCallback<? extends ObservableList<T>> callback) {
        callbacks.remove(callback);
    }

    @Override
    public boolean add(T item) {
        super.add(item);
        for (OnListChangedCallback callback : callbacks) callback.onItemRangeInserted(this, size() - 1, 1);
        return true;
    }
}
