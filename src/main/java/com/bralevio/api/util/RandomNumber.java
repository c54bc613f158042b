package com.bralevio.api.util;

import java.util.Random;

/**
 * This class provides random numbers.
 */
public class RandomNumber {

    /** the random number generator. */
    private static Random randomNumber = null;

    /**
     * @return a new random number.
     */
    public static synchronized int newNumber() {

        if (randomNumber == null) {
            randomNumber = new Random(System.currentTimeMillis());
        }

        return randomNumber.nextInt();
    }
}
