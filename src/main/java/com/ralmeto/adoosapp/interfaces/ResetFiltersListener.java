package com.ralmeto.adoosapp.interfaces;

/**
 * Interface to notify filters must be reseted
 */
public interface ResetFiltersListener {

    /**
     * Signals that filters must go back to their defaults; no values are passed.
     */
    void resetFilters();
}
