package com.melvabex.sandbox.service;

import java.util.ArrayList;
import java.util.List;

/**
 * A list handed between the sandbox's managers, as the framework's ParceledListSlice is.
 */
public class AltParceledListSlice<T> {
    private final List<T> list;

    public AltParceledListSlice(List<T> list) {
        this.list = list != null ? list : new ArrayList<T>();
    }

    public List<T> getList() {
        return list;
    }
}
