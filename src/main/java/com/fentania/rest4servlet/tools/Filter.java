package com.fentania.rest4servlet.tools;

/**
 * Filter - logic that helps filtering classes
 *
 * */
public interface Filter<T> {

    /**
     * check if particular class is supplied in filter or not
     * @return true - if filter matches this class
     *
     * */
    public boolean match(T item);
}
