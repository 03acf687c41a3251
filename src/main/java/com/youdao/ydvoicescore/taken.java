/*
 * Declares an empty public class with no fields or methods.
 */
package com.youdao.ydvoicescore;

public class taken {
}
