package at.billa.service.utils.list;

import java.util.List;

/**
 * Small helpers for working on lists with lambdas.
 */
public class FunctionUtils {

    public interface IndexedConsumer<T> {
        void accept(int index, T item);
    }

    /**
     * Calls the action with each element and its index, in list order. A null list does nothing.
     */
    public static <T> void forEach(List<T> list, IndexedConsumer<T> action) {
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            action.accept(i, list.get(i));
        }
    }
}
