/*
 * Name/value pair with no setters, ordered by name and then by value, and equal to another pair
 * only when both strings match.
 */
package com.net.model;

import java.io.Serializable;

public final class KeyValue  implements  Serializable,Comparable {
	
	private String name;
	
	private String value;

	public KeyValue(String name, String val){
		
		this.name = name;
		
		value = val;
		
	}

	public final String getName(){
		return name;
	}
	
	public final String getValue(){
		return value;
	}


	public final int compareTo(Object other) {
		
		KeyValue keyValue = (KeyValue)other;
		
		// Plain String order: ("a","2") sorts after ("a","10") because '2' > '1'; a non-KeyValue
		// argument throws ClassCastException.
		int i = name.compareTo(keyValue.name);
		
		if (i == 0) {
			
			i = value.compareTo(keyValue.value);
		}
		
		return i;
	}

	public final boolean equals(Object other) {
		boolean flag = false;
		if (other != null){
		   
			if (this == other)
			{
				flag = true;
			}
			else if (other instanceof KeyValue)
			{
				KeyValue keyValue = (KeyValue)other;
				
				if ((name.equals(keyValue.name)) && (value.equals(keyValue.value)))
					flag = true;
			}
			
		}
		
		return flag;
	}
	

}
