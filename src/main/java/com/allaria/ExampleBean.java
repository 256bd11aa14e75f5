/*
 * Public-field holder pairing a status string with a Msg payload.
 */
package com.allaria;

public class ExampleBean {

    
    public String status;
	public Msg msg; 

}
