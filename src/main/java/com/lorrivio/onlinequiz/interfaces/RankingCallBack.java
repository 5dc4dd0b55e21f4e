/*
 * One-method callback that hands a single result of type T back.
 */
package com.lorrivio.onlinequiz.interfaces;

public interface RankingCallBack<T> {
    void callBack(T t);
}
