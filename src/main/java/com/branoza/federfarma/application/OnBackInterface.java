/*
 * Back-navigation hook that receives optional extras and returns a boolean result.
 */
package com.branoza.federfarma.application;

import android.os.Bundle;

public interface OnBackInterface {
    boolean propagateBack(Bundle extras);
}
