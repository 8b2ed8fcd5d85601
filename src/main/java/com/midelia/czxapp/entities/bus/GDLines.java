/*
 * Wrapper holding a list of GDLine that starts empty rather than null.
 */
package com.midelia.czxapp.entities.bus;

import java.util.ArrayList;
import java.util.List;

public class GDLines implements java.io.Serializable {
 
	private static final long serialVersionUID = -7060210544600464443L;
	public List<GDLine> buslines=new ArrayList<>();
}
