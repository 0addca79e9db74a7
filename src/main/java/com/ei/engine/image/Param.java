/*
 * Abstract base for serializable filter parameter sets; each subclass's clone returns a copy of
 * its own type.
 */
package com.ei.engine.image;

import java.io.Serializable;

public abstract class Param implements Serializable {
	
	@Override
	public abstract Param clone();
}
