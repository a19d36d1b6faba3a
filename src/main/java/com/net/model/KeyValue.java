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


	public final int compareTo(Object paramObject) {
		
		KeyValue localBasicHeader = (KeyValue)paramObject;
		
		int i = name.compareTo(localBasicHeader.name);
		
		if (i == 0) {
			
			i = value.compareTo(localBasicHeader.value);
		}
		
		return i;
	}

	public final boolean equals(Object paramObject) {
		boolean flag = false;
		if (paramObject != null){
		   
			if (this == paramObject)
			{
				flag = true;
			}
			else if (paramObject instanceof KeyValue)
			{
				KeyValue paramBasicHeader = (KeyValue)paramObject;
				
				if ((name.equals(paramBasicHeader.name)) && (value.equals(paramBasicHeader.value)))
					flag = true;
			}
			
		}
		
		return flag;
	}
	

}
