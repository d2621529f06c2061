/*
 * Holds a knowledge point's id and name; only the name is exposed, through getName.
 */
package com.obbelix.bangbang.model;

import java.io.Serializable;

public class KnowledgePointBean implements Serializable{
    private static final long serialVersionUID = 7675050042861202457L;
    
    private String id;
    private String name;//名称

	public String getName() {
		return name;
	}
    
}
