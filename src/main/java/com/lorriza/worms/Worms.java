/*
 * Holds one list entry's display name, which toString returns for the list.
 */
package com.lorriza.worms;

public class Worms {
	public String name;
	public Worms(){
	}
	public Worms(String name){
		this.name = name;
	}
	
	public String toString(){
		return name;
	}
}
