/*
 * A list of board coordinates forming one match, with a flag (true by default) for whether it is a
 * line. Membership uses Coord.equals. getMidSquare returns the element at size()/2, e.g. index 2
 * of 4, or null when the list is empty.
 */
package com.nortaro.fruitlink;

import java.util.ArrayList;

public class Match extends ArrayList<Coord>{
	private static final long serialVersionUID = 1L;
	private boolean _isLine = true;
	
	public boolean isMatched(Coord c) {
		for(Coord child: this){
			if(child.equals(c)){
				return true;
			}
		}
		return false;
	}
	
	public Coord getMidSquare() {
		return (size() > 0)? get(size()/2): null;
	}
	
	public void setLine(boolean result){
		_isLine = result;
	}
	
	public boolean isLine(){
		return _isLine;
	}
	
	public String toString(){
		String string = new String("Matches: ");
		for (int i = 0; i < this.size(); i++) {
			string += new String("(" + get(i).x + ", " + get(i).y + ")");
		}
		return string;
	}
}
