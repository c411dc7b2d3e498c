package com.zalvino.blockbox.bbcommon;

import java.util.UUID;

/**
 * Class used to generate unique id
 *
 */
public class BBUniqueId {

    /**
     * Generate a random unique id
     *
     * @return A UUID representing the generated id
     */
    public static UUID generateUniqueId() {
        return UUID.randomUUID();
    }

    /**
     * Generate a non-negative int id based on the hash of a random UUID
     *
     * @return An int representing the generated id
     */
    public static int generateUniqueInt() {
        // Removing "-" turns a negative hash into its absolute value, so "-123" parses as 123. A
        // returned id is therefore never negative; the minimum int, whose absolute value is no
        // int, gives 0.
        return (int) (Long.parseLong(String.valueOf(UUID.randomUUID().toString().hashCode()).replaceAll("-", "")) % 2147483648L);
    }

}
