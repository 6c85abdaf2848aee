package descriptors.graph;

import collections.CollectionSizes;

import java.util.ArrayList;

import kotlin.reflect.jvm.internal.impl.descriptors.ValueParameterDescriptor;
import kotlin.reflect.jvm.internal.impl.utils.DFS;

/**
 * Stateless, so the single INSTANCE is shared.
 */
public final class NeighborsProvider implements DFS.Neighbors {
	public static final NeighborsProvider INSTANCE;

	static {
		INSTANCE = new NeighborsProvider();
	}

	/**
	 * The argument must be a ValueParameterDescriptor, or the cast throws. Results keep the
	 * iteration order of getOverriddenDescriptors(), one getOriginal() per element, in a list
	 * presized through CollectionSizes.sizeOrDefault.
	 */
	@Override
	public final Iterable getNeighbors(Object current) {
		ValueParameterDescriptor descriptor = (ValueParameterDescriptor) current;
		Iterable<ValueParameterDescriptor> neighbors = descriptor.getOverriddenDescriptors();
		ArrayList dest = new ArrayList(CollectionSizes.sizeOrDefault(neighbors));

		for (ValueParameterDescriptor parameter : neighbors) {
			dest.add(parameter.getOriginal());
		}

		return dest;
	}
}
