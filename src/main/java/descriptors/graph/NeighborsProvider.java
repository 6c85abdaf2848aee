package descriptors.graph;

import collections.CollectionSizes;

import java.util.ArrayList;

import kotlin.reflect.jvm.internal.impl.descriptors.CallableDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.ValueParameterDescriptor;
import kotlin.reflect.jvm.internal.impl.utils.DFS;

/**
 * Stateless, so the single INSTANCE is shared.
 */
public final class NeighborsProvider implements DFS.Neighbors {
	public static final NeighborsProvider INSTANCE;

	static {
		NeighborsProvider provider = new NeighborsProvider();
		INSTANCE = provider;
	}

	/**
	 * The argument must be a ValueParameterDescriptor, or the cast throws. Results keep the
	 * iteration order of r(), one a() per element, in a list presized through
	 * CollectionSizes.sizeOrDefault.
	 */
	@Override
	public final Iterable getNeighbors(Object current) {
		ValueParameterDescriptor descriptor = (ValueParameterDescriptor) current;
		Iterable neighbors = (Iterable) ((CallableDescriptor) descriptor).r();
		ArrayList dest = new ArrayList(CollectionSizes.sizeOrDefault(neighbors));

		for (ValueParameterDescriptor parameter : (Iterable<ValueParameterDescriptor>) neighbors) {
			dest.add(parameter.a());
		}

		return dest;
	}
}
