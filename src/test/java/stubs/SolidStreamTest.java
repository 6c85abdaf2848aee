package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import solid.collectors.ToArrayList;
import solid.optional.Optional;
import solid.stream.Stream;

/** The Solid stand-in semantics that CustomerConverter, VtcVouchersListFragment, VtcVoucherDetailsFragment and VtcImportTask rely on. */
public class SolidStreamTest {

    @Test
    public void optionalOfNullAndMapToNullAreEmpty() {
        // CustomerConverter.getPools: Optional.of(customer.loyalityMemberInformation).map(i -> i.pools).or(emptyList)
        assertFalse(Optional.of(null).isPresent());
        assertEquals(Collections.emptyList(), Optional.<List<String>>of(null).map(l -> l).or(Collections.<String>emptyList()));
        assertNull(Optional.of("x").map(s -> (String) null).orNull());
        assertEquals("15", Optional.of("rs_15").map(t -> t.replace("rs_", "")).or("0"));
    }

    @Test
    public void flatMapConcatenatesSectionsInMapOrder() {
        // VtcVoucherDetailsFragment: Stream.stream(data.entrySet()).flatMap(Map.Entry::getValue)
        Map<String, List<Integer>> data = new LinkedHashMap<>();
        data.put("a", Arrays.asList(1, 2));
        data.put("b", Collections.<Integer>emptyList());
        data.put("c", Arrays.asList(3, 4, 5));
        List<Integer> flat = Stream.stream(data.entrySet()).flatMap(Map.Entry::getValue).collect(ToArrayList.toArrayList());
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), flat);
    }

    @Test
    public void indexFilterFirstFindsFirstNonEmptySection() {
        // VtcVouchersListFragment: sizes [0, 3, 2] give 1; all empty gives 0.
        List<List<String>> sections = Arrays.asList(Collections.<String>emptyList(), Arrays.asList("a", "b", "c"), Arrays.asList("d", "e"));
        int first = Stream.stream(sections).index().filter(s -> s.value.size() > 0).first().map(s -> s.index).or(0);
        assertEquals(1, first);
        List<Integer> others = new ArrayList<>();
        Stream.stream(sections).index().filter(s -> s.value.size() > 0 && s.index != first).forEach(s -> others.add(s.index));
        assertEquals(Collections.singletonList(2), others);
        assertEquals(0, (int) Stream.stream(Collections.<List<String>>emptyList()).index().first().map(s -> s.index).or(0));
    }

    @Test
    public void filterMapFirstIsLazyAndStreamsAreReusable() {
        // VtcImportTask: ...filter(matches).map(m -> false).first().or(true)
        List<String> pools = Collections.singletonList("12");
        List<String> calls = new ArrayList<>();
        boolean kept = Stream.stream(Arrays.asList("7", "12", "12"))
                .filter(v -> { calls.add(v); return pools.contains(v); })
                .map(v -> false).first().or(true);
        assertFalse(kept);
        assertEquals(Arrays.asList("7", "12"), calls);
        assertEquals(true, Stream.stream(Collections.singletonList("7")).filter(pools::contains).map(v -> false).first().or(true));

        Stream<Integer> doubled = Stream.stream(Arrays.asList(1, 2, 3)).map(i -> i * 2);
        assertEquals(Arrays.asList(2, 4, 6), doubled.collect(ToArrayList.toArrayList()));
        assertEquals(Arrays.asList(2, 4, 6), doubled.collect(ToArrayList.toArrayList()));
    }
}
