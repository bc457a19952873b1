/*
 * Holds one board cell: a fruit kind, a stone or an empty slot, with grid coordinates, fall and
 * visit flags, a score and an optional timed gift. Callers build kinds and gifts from integer
 * codes with numToType and numToGift, and compare cells by kind alone with the equals overloads.
 * setGift attaches a gift, restarts its timer and picks a random lifetime for it.
 */
package com.nortaro.fruitlink;

import com.badlogic.gdx.math.MathUtils;

public class Square {
	
	private Type type;
	public int origX;
	public int origY;
	
	public int destX;
	public int destY;
	
	public enum Gift {
		None,
		Time,
		Refresh,
		Coin,
		Hint,
		Score,
		Boom,
		Gold
		};
	
	public enum Type {
		sqEmpty,  	
		Type1,    
		Type2, 
		Type3, 
		Type4, 
		Type5, 
		Type6, 
		Type7,
		Type8, 
		Type9, 
		Type10, 
		Type11, 
		Type12, 
		Type13, 
		Type14, 
		Type15, 
		Type16, 
		Type17, 
		Type18, 
		Type19, 
		Type20, 
		Type21, 
		Type22, 
		Type23, 
		Type24, 
		Type25,
		Type26,
		Type27,
		Type28,
		Type29,
		Type30,
		Type31,
		Type32,
		Type33,
		Type34,
		Type35,
		stone
		};

	public boolean mustFall;
	public boolean isVisit;
	public int score;
	
	public double timer;
	
	public double visibleTime;
	public int visibleGift;//0 la mo; 1,2,3 la mo dn dan
	public double _aminVisible;//time chay animation
	
	public Gift gift;
	public double maxTime = 30;
	
	//shake item
	public int _shakeIndex =0;
	
	/**
	 * Every new cell starts with score 5 and no gift, and maxTime keeps its initializer value of
	 * 30 until setGift changes it.
	 */
	public Square(Type type){
		this.type = type;
		mustFall = false;
		isVisit = false;
		score = 5;
		timer = 0;
		gift = Gift.None;
		_aminVisible = 0;
		visibleGift = 0;
	}
	/**
	 * Copies only the type, origY, destY and the two flags; every other field, including gift and
	 * score, keeps its field default instead of the source's value.
	 */
	public Square(Square sq){
		this.type = sq.type;
		origY = sq.origY;
		destY = sq.destY;
		mustFall = sq.mustFall;
		isVisit = sq.isVisit;
		
		_aminVisible = 0;
	}
	
	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}
	
	public void setGift(Gift gift){
		
		// MathUtils.random(int, int) includes both ends, so a Score gift gets a maxTime from 20 to
		// 40. None falls to default and leaves the previous maxTime in place.
		switch (gift) {
		case Time:
			maxTime = MathUtils.random(20,35);
			break;
		case Refresh:
			maxTime = MathUtils.random(20,30);
			break;
		case Coin:
			maxTime = MathUtils.random(15,30);
			break;
		case Hint:
			maxTime = MathUtils.random(20,35);
			break;
		case Score:
			maxTime = MathUtils.random(20,40);
			break;
		case Boom:
			maxTime = MathUtils.random(20,30);
			break;
		case Gold:
			maxTime = MathUtils.random(20,30);
			break;
		default:
			break;
		}
		
		timer = 0;
		this.gift = gift;
		visibleGift = 0;//ãn di
		this.visibleTime = 0;
	}
	
	/**
	 * This overloads Object.equals rather than overriding it, so collections and hashing ignore
	 * it. Two cells match when their types match, and a null argument throws.
	 */
	public boolean equals(Square square){
		return square.type == type;
	}
	
	public boolean equals(Type type){
		return type == this.type;
	}
	
	public static Type numToType(int num)
	{
		// Codes 1 to 32 map to Type1 to Type32 and 33 maps to stone. Zero, negative codes and
		// codes above 33 give sqEmpty, so Type33 to Type35 never come from here.
		switch (num) {
		case 1: return Type.Type1; 
		case 2: return Type.Type2;
		case 3: return Type.Type3;
		case 4: return Type.Type4;
		case 5: return Type.Type5;
		case 6: return Type.Type6;
		case 7: return Type.Type7;
		case 8: return Type.Type8;
		case 9: return Type.Type9;
		case 10: return Type.Type10;
		case 11: return Type.Type11;
		case 12: return Type.Type12;
		case 13: return Type.Type13;
		case 14: return Type.Type14;
		case 15: return Type.Type15;
		case 16: return Type.Type16;
		case 17: return Type.Type17;
		case 18: return Type.Type18;
		case 19: return Type.Type19;
		case 20: return Type.Type20;
		case 21: return Type.Type21;
		case 22: return Type.Type22;
		case 23: return Type.Type23;
		case 24: return Type.Type24;
		case 25: return Type.Type25;
		case 26: return Type.Type26;
		case 27: return Type.Type27;
		case 28: return Type.Type28;
		case 29: return Type.Type29;
		case 30: return Type.Type30;
		case 31: return Type.Type31;
		case 32: return Type.Type32;
		case 33: return Type.stone;
		default: return Type.sqEmpty;
		}
	}
	
	public static Gift numToGift(int num)
	{
		// Codes 1 to 7 follow the declaration order after None, so 5 gives Score; any other code
		// gives None.
		switch (num) {
		case 1: return Gift.Time; 
		case 2: return Gift.Refresh;
		case 3: return Gift.Coin;
		case 4: return Gift.Hint;
		case 5: return Gift.Score;
		case 6: return Gift.Boom;
		case 7: return Gift.Gold;
		default: return Gift.None;
		}
	}
	
	public boolean isEmpty(){
		return (type == Type.sqEmpty);
	}
	
	public boolean isRock(){
		return (type == Type.stone);
	}

}
