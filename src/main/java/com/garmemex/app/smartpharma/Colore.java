package com.garmemex.app.smartpharma;

/**
 * Color label plus checked state; ColorAdapter toggles it by replacing the instance.
 */
public class Colore {
	//Classe rappresentante un colore associato ad uno stato (true se è cliccato o false altrimenti)
	public String color = null;
	public boolean state = false;
	
	public Colore( String color, boolean b ) {
		this.color = color;
		this.state = b;
	}
	
	public String getColor() {
		return this.color;
	}

	public boolean getState() {
		return this.state;
	}
	
}
