package at.billa.service.fragment;

import java.util.List;

/**
 * A page that takes new data from its pager instead of being created anew.
 */
public interface UpdateableFragment<T> {

    void update(List<T> data, Object... args);
}
