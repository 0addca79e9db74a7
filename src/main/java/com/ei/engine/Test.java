/*
 * Empty program entry point; main does nothing.
 */
package com.ei.engine;

public class Test {
	public static void main(String[] args) {
	}
}
