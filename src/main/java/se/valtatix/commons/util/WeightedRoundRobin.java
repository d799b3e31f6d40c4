package se.valtatix.commons.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps track of the last element previously returned by {@link #get(List)} and returns the next one,
 * selected by weighted round robin.
 *
 */
public class WeightedRoundRobin {

    int lastSelected = -1;
    int currentWeight = 0;

    public synchronized <T extends Weighted> T get(List<T> availableObjects) {
        
        if (availableObjects == null || availableObjects.isEmpty()) {
            return null;
        }
        List<Integer> weights = new ArrayList<>();
        int size = 0;
        int max = 0;
        for (T candidate : availableObjects) {
            size++;
            weights.add(candidate.getWeight());
            if(candidate.getWeight()>max){
                max = candidate.getWeight();
            }
        }
        int gcd = NumberUtils.gcd(weights);
        //Must find a weight that is larger or equal to the current value
        while (true) {
            // Steps to the next index and wraps to 0. An index past the end, as after the list
            // shrank between calls, is clamped to size and so also wraps to 0.
            lastSelected = (++lastSelected > size ? size : lastSelected) % size;
            if (lastSelected == 0) {
                // Each full pass lowers the threshold by the gcd and restarts at the highest
                // weight. With weights 4 and 2 and a gcd of 2, the picks run A, A, B and repeat.
                currentWeight = currentWeight - gcd;
                if (currentWeight <= 0 || gcd == 0) {
                    currentWeight = max;
                    // If every weight is zero, nothing can be picked, so null is returned.
                    if (currentWeight == 0) {
                        break;
                    }
                }
            }
            T candidate = availableObjects.get(lastSelected);
            if (candidate.getWeight() >= currentWeight) {
                return candidate;
            }
        }
        return null;
    }

    public interface Weighted {
        int getWeight();
    }

}
