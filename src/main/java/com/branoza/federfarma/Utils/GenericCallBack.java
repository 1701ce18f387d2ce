/*
 * Single-method callback that takes and returns an untyped Object, so callers cast both.
 */
package com.branoza.federfarma.Utils;

public interface GenericCallBack {

    Object execute(Object o) throws RuntimeException;

}
