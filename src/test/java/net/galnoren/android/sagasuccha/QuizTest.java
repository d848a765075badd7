/*
 * Plain JUnit tests of Quiz's two static draws. pass() takes PAIRS items in a row, and distinct()
 * counts them by object identity. The first test checks that each pass hands out every pair
 * exactly once and that both passes reuse the same array objects in a new order. The second draws
 * ten passes of shuffled items, groups them by pair regardless of member order, and requires that
 * at least 95% of pairs appeared both ways round.
 */
package net.galnoren.android.sagasuccha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Plain JUnit: Quiz is loaded afresh here, so its shared position starts at 0. */
public class QuizTest {

    /** The pairs listed in Quiz.init. */
    private static final int PAIRS = 232;

    /**
     * Quiz's position is shared, so a second call carries on from where the first stopped.
     */
    private static List<String[]> pass() {
        List<String[]> pass = new ArrayList<>();
        for (int i = 0; i < PAIRS; i++) {
            pass.add(Quiz.getNextItem());
        }
        return pass;
    }

    private static int distinct(List<String[]> items) {
        // Keys compare with ==, so one array drawn twice counts once, while two arrays with equal
        // content count twice.
        Map<String[], Boolean> seen = new IdentityHashMap<>();
        for (String[] item : items) {
            seen.put(item, true);
        }
        return seen.size();
    }

    @Test
    public void getNextItemHandsEachPairOncePerPassReshuffled() {
        List<String[]> first = pass();
        List<String[]> second = pass();

        assertEquals(PAIRS, distinct(first));
        assertEquals(PAIRS, distinct(second));
        List<String[]> both = new ArrayList<>(first);
        both.addAll(second);
        // A union of exactly PAIRS means the second pass returned the same arrays as the first,
        // not copies.
        assertEquals(PAIRS, distinct(both));
        // List equality compares arrays by identity, so this fails only if both passes give the
        // same arrays in the same order.
        assertNotEquals(first, second);
    }

    @Test
    public void getNextShuffledItemMixesThePairsOrder() {
        Map<String, List<String>> ordersByPair = new HashMap<>();
        for (int i = 0; i < 10 * PAIRS; i++) {
            String[] item = Quiz.getNextShuffledItem();
            // Sorting a copy gives both orders of a pair one key, while item[0] keeps the member
            // that came first as drawn.
            String[] pair = item.clone();
            Arrays.sort(pair);
            ordersByPair.computeIfAbsent(String.join("|", pair), k -> new ArrayList<>()).add(item[0]);
        }
        int mixed = 0;
        for (List<String> firsts : ordersByPair.values()) {
            // Two distinct first members mean the pair came up both ways round at least once.
            if (new HashSet<>(firsts).size() == 2) {
                mixed++;
            }
        }
        // Each pair comes 10 times, so both orders show for nearly every pair.
        assertTrue(mixed + " of " + ordersByPair.size(), mixed >= 0.95 * ordersByPair.size());
    }
}
