/*
 * Bundles one set of filter choices into a single object: search parameters, a sort criterion, a
 * layout type, a minimum and maximum price, a posted-within criterion and a verticals string. The
 * constructor stores each argument exactly as given, with no checks or conversion, and every field
 * stays public and mutable afterwards.
 */
package com.ralmeto.adoosapp.events;

import com.ralmeto.adoosapp.fragments.AlgoliaItemsFragment;

import java.util.Map;

public class FiltersApplianceEvent {

	public Map<String, String> searchParams;
	public AlgoliaItemsFragment.SortCriterion sortCriterion;
	public int layoutType;
	public int priceMin;
	public int priceMax;
	public AlgoliaItemsFragment.PostedWithinCriterion postedWithinCriterion;
	public String verticals;

	public FiltersApplianceEvent(Map<String, String> searchParams, AlgoliaItemsFragment.SortCriterion sortCriterion,
			int layoutType, int priceMin, int priceMax,
			AlgoliaItemsFragment.PostedWithinCriterion postedWithinCriterion, String verticals) {
		this.searchParams = searchParams;
		this.sortCriterion = sortCriterion;
		this.layoutType = layoutType;
		this.priceMin = priceMin;
		this.priceMax = priceMax;
		this.postedWithinCriterion = postedWithinCriterion;
		this.verticals = verticals;
	}

}
