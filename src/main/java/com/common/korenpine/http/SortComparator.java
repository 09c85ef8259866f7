/*
 * Orders HSRequest objects by descending priority, so higher getPriority values sort first; other
 * argument types throw ClassCastException.
 */
package com.common.korenpine.http;

import java.util.Comparator;

public class SortComparator implements Comparator {
	@Override
	public int compare(Object lhs, Object rhs) {
		HSRequest request1 = (HSRequest) lhs;
		HSRequest request2 = (HSRequest) rhs;
		return request2.getPriority() - request1.getPriority();
	}
}
