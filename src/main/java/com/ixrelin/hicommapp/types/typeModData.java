/*
 * Holds sixteen boolean arrays of seven entries each, with no encoding or decoding of its own.
 * Every array is allocated with the object and so starts with all entries false; callers read and
 * set the entries directly.
 */
package com.ixrelin.hicommapp.types;

public class typeModData {

	
	public boolean[] temperature= new boolean[7]; 
	public boolean[] spaces= new boolean[7]; 
	public boolean[] weights= new boolean[7]; 
	public boolean[] length= new boolean[7]; 
	public boolean[] headway= new boolean[7]; 
	public boolean[] speed= new boolean[7]; 
	public boolean[] carSpaces= new boolean[7]; 
	public boolean[] carWeights= new boolean[7]; 
	public boolean[] chassisProfile= new boolean[7]; 
	public boolean[] spaceResolution= new boolean[7]; 
	public boolean[] loopTime= new boolean[7]; 
	public boolean[] legalStatus= new boolean[7]; 
	public boolean[] chassisCode= new boolean[7]; 
	public boolean[] noiseLevel= new boolean[7]; 
	public boolean[] weather= new boolean[7]; 
	public boolean[] highResolution= new boolean[7]; 
	
	
	/**
	 * Nothing to set up, since each array is created at field initialisation.
	 */
	public typeModData() 
	{
		
	}
	
	
}
