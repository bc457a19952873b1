/*
 * Holds the grid of squares for a tile-linking puzzle, with a one-square empty border around the
 * playable area, and runs generation, matching, falling, shuffling and timed-gift logic over it.
 * generate fills the grid from a LevelInfo layout and keeps retrying until solutions finds a
 * linkable pair. check and solutions both rely on isCanFindpath, a breadth-first search that joins
 * two same-type squares through empty squares using at most three straight segments. After squares
 * are removed with del, calcFallMovements adds offsets to destX or destY, applyFall moves the
 * squares by those offsets, and endAnimation zeroes them for the next round. refreshBoard shuffles
 * the selectable squares, randomEndless and randomRock add squares up to the 72 inner cells, and
 * decreaseTime advances gift timers.
 */
package com.nortaro.fruitlink;

import com.badlogic.gdx.math.MathUtils;

import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class Board {

	/**
	 * Only Left, Right, Top, Bottom and TopBottom have fall rules in calcFallMovements and
	 * applyFall; every other value leaves squares where they are.
	 */
	public enum FallType            /*	Cac kieu roi */
	{ 
		None,	   //Khong roi
		// 1 Huong co ban
		Left,      //Ve ben trai
		Right,     //Ve ben phai
		Top,       //Ve tren
		Bottom,    //Ve duoi
		
		// 2 Huong ke hop
		LeftRight, //vua phai, vua trai
		TopBottom, //Vua tren, vua duoi
		LeftTop,
		RightTop,	
		LeftBottom,
		RightBottom
	}
	
	/**
	 * Maps 1 to Left, 2 to Right, 3 to Top and 4 to Bottom; any other number, including 0, yields
	 * None.
	 */
	public static FallType numToFallType(int number)
	{
		FallType kq = FallType.None;
		switch(number){
			case 1:
				kq = FallType.Left;
				break;	
			case 2:
				kq = FallType.Right;
				break;	
			case 3:
				kq = FallType.Top;
				break;	
			case 4:
				kq = FallType.Bottom;
				break;						
				
		}
		return kq;
	}
	
	/**
	 * Set from the level total in generate, lowered by del, raised by randomEndless and
	 * randomRock, and compared against 72, the 8 by 9 inner area of a 10 by 11 grid.
	 */
	public int totalCell;							//So hoa qua tren ban co
	public int col = 10;
	public int row = 11;
	
	
	/**
	 * Copied from the level in generate; calcFallMovements and applyFall switch on it to pick the
	 * direction.
	 */
	public FallType fallType;						//Kieu roi cua ban co
	private LevelInfo _lvInfo;
	/**
	 * Indexed [x][y] with x in 0..col-1 and y in 0..row-1; column 0, column col-1, row 0 and row
	 * row-1 form an empty border that paths may run along.
	 */
	private Square		_squares[][];				//Mang cua Moi o tren ban co
	/**
	 * Number of fruit types that generate spreads the squares over; generate replaces the 15 with
	 * the level's value.
	 */
	private int numberType = 15;					//So loai hinh tren ban co
	
	/**
	 * Shared by every isCanFindpath call and cleared at the start of each one, so two searches
	 * must not run at the same time.
	 */
	Queue<Coord> openQueue = new ArrayBlockingQueue<Coord>(100);
	
	//Xet tung huong, don gian chi can mang sau
	// 0 - Len tren
	// 1 - Xuong duoi
	// 2 - Sang phai
	// 3 - Sang trai
	int[] dX = new int[]{0,0,1,-1};
	/**
	 * dX[i] and dY[i] give the step for direction i (up, down, right, left); validateRandom,
	 * checkCellCanHavePath and isCanFindpath all visit the four neighbours through these pairs.
	 */
	int[] dY = new int[]{-1,1,0,0};
	
	/**
	 * Allocates the grid only; every cell stays null until generate fills it.
	 */
	public Board(){
		_squares = new Square[col][row];
	}
	
	/**
	 * Builds each square with the Square copy constructor, so the two grids hold separate Square
	 * objects; totalCell, fallType and the level info are not copied.
	 */
	public Board(Board other){
		_squares = new Square[col][row];
		for(int i =0; i< col; i++)
			for(int j =0; j<row; j++)
				_squares[i][j] = new Square( other._squares[i][j]);
		
	}
	
	//Lay mot o tren ban co
	public Square getSquare(int x, int y){
		// Returns null for coordinates outside the grid, so callers can probe the neighbours of
		// border cells without their own bounds checks.
		if(x>=0 && x<col && y>=0 && y<row){
			return _squares[x][y];	
		}
		return null;
		
	}
	
	//Lay mang cua ban co
	public Square[][] getSquares(){
		return _squares;	
	}
	
	/**
	 * Swaps the Square references, so type, gift and timer state all move with each square.
	 */
	public void swap(int x1, int y1, int x2, int y2)
	{
		Square t = _squares[x1][y1];
		_squares[x1][y1]= _squares[x2][y2];
		_squares[x2][y2]= t;
	}
	
	/**
	 * Decrements totalCell on every call, whatever the square held before, so callers must call it
	 * once per removed square.
	 */
	public void del(int x, int y)
	{
		_squares[x][y].setType(Square.Type.sqEmpty);
		
		totalCell--;
	}
	/**
	 * Works out an even count for each fruit type, places fixed and random types with scattered
	 * gifts, and rebuilds the whole grid until at least one linkable pair exists.
	 */
	public void generate(LevelInfo _leveInfo){
		int i, j, k;
		
		_lvInfo = _leveInfo;
		fallType = _leveInfo.fallType;
		numberType = _leveInfo.numberType;
		// Slot k holds how many gifts of kind k are still to be placed; index 0 is unused so that
		// k matches the gift numbers 1..7 stored in visibleGift, with 7 being gold.
		int [] gifts = new int[8];
		gifts[1] = _leveInfo.bTime;
		gifts[2] = _leveInfo.bRefresh;
		gifts[3] = _leveInfo.bCoin;
		gifts[4] = _leveInfo.bHint;
		gifts[5] = _leveInfo.bScore;
		gifts[6] = _leveInfo.bBoom;
		gifts[7] = _leveInfo.bGold;
		
		totalCell = _leveInfo.total;	 /*Set so hoa qua cho Ban co*/
		
		/* xac dinh tan so xuat hien */
		int	totalGift = 0;
		for (i=1; i<=7; i++)
		{
			totalGift += gifts[i];
		}
		int count = 0;
		int zz = 0; /* tan xuat xuat hien qua tang */
		if (totalGift > 0)
		{
			// Each playable square gets a gift with a chance of 1 in zz; for 64 squares and 8
			// gifts zz is 8, so the gifts spread over the whole board.
			zz = totalCell / totalGift;
		}
		/* xac dinh thoi gian de su dung qua tang */	
		int giftTime;
		// giftTime bounds the random delay before a placed gift shows. In timed and collect modes
		// it is a share of the level time that grows with the level, for example a quarter at
		// level 15 and two thirds at level 70. Levels 2 to 8 instead get a delay of at most 1 and
		// denser gifts, at 1 in totalCell/8.
		if (_leveInfo.mode==LevelInfo.TargetMode.Time || _leveInfo.mode==LevelInfo.TargetMode.TimeGold|| _leveInfo.mode==LevelInfo.TargetMode.Collect)
		{
			if ( _leveInfo.level <2  || _leveInfo.level> 8)
			{
				if (_leveInfo.level <= 15)
				{
					giftTime = (int)(_leveInfo.time / 4.0);
				}
				else if (_leveInfo.level <= 30)
				{
					giftTime = (int)(_leveInfo.time / 3.0);
				}
				else if (_leveInfo.level <= 50)
				{
					giftTime = (int)(_leveInfo.time / 2.0);
				}
				else if (_leveInfo.level <= 70)
				{
					giftTime = (int)((_leveInfo.time * 2.) / 3.);
				}
				else
				{
					giftTime = (int)_leveInfo.time;
				}
			}
			else
			{
				zz = totalCell / 8;
				giftTime = 1;
			}
		}
		else
		{
			if ( _leveInfo.level <2  || _leveInfo.level> 8){
				giftTime = (int)_leveInfo.time;
			} else {
				giftTime = 1;
			}
		}
		// A zero bound, for example a level time under 4 at level 1, is replaced by 60.
		if (giftTime == 0)
			giftTime = 60;
		
		// cellPerType is the per-type share rounded to an even number so each type can be cleared
		// in pairs: 64 squares over 15 types gives 4.27, which rounds to 4; 40 over 15 gives 2.67,
		// which rounds to 3, and because 3 is odd and above the share it drops to 2.
		double fCard = (double)totalCell / numberType;
		/* tinh so qua cua moi loai, lam tron ve so chan */
		int cellPerType = (int) Math.round(totalCell * 1.0 / numberType);
		if ((cellPerType %2) !=0)
		{
			if (cellPerType > fCard)
				cellPerType--;
			else
				cellPerType++;		
		}
		/* card count */
		int [] CardCount = new int[numberType+1];
		
		for (i=1; i<=numberType; i++)
		{
			CardCount[i] = cellPerType;
		}
		// count first holds what the last type would get after the others take cellPerType; after
		// cellPerType is subtracted it holds the surplus or shortfall, which is spread two at a
		// time from type 1. For 64 squares and 15 types: 64 - 56 = 8, minus 4 leaves 4, so types 1
		// and 2 get 6 each and the total is 64.
		count = totalCell - (numberType - 1) * cellPerType;
		if (count < 0)
		{
			count -= cellPerType;
			for (i=1; i<=numberType; i++)
			{
				CardCount[i] -= 2;
				count += 2;
				if (count == 0)
					break;
			}
		}
		else
		{
			// When no surplus remains, the last type takes the remainder directly: 30 squares over
			// 8 types gives 4 each, 30 - 28 = 2, so type 8 gets 2.
			count -= cellPerType;
			if (count > 0)
			{
				for (i=1; i<=numberType; i++)
				{
					CardCount[i] += 2;
					count -= 2;
					if (count == 0)
						break;
				}
			}
			else
				CardCount[numberType] = Math.abs(totalCell -(numberType - 1) * cellPerType);
		}
		// Keeps the original counts so a rejected layout can be rebuilt with the same
		// distribution.
		int [] b_CardCount = CardCount.clone();
		boolean recreate = false;
		do
		{
		/* tao map */
			for (i = 0; i < col; i++)
			{
				for (j = 0; j < row; j++)
				{
					// The border tests run first, so matrix[i-1][j-1] is read only for inner
					// cells. The level matrix is offset by one from the grid: a 0 leaves the
					// square empty, a 99 asks for a random type, and any other value is used as
					// the type number.
					if (i == 0 || j == 0 || i == col-1 ||j == row-1 ||
							_leveInfo.matrix[i-1][j-1] == 0)
					{
						_squares[i][j] = new Square(Square.Type.sqEmpty );
						_squares[i][j].mustFall = false;
					}	else {
						int pretype;
						if ( _leveInfo.matrix[i-1][j-1] == 99)
						{
							int k2 =0;
							// Draws types until one still has cards left and no same-type
							// orthogonal neighbour. A draw counts as a failure only when its type
							// still has cards, so after seven failures the last draw is used, and
							// it always has a nonzero count before the decrement below.
							do{ /*Xem no co di lap 3 cai giong nhau khong*/			
								/*Tao so ngau nhien*/
								pretype = MathUtils.random(1,numberType);
								if (CardCount[pretype]!= 0)
								{
									if (validateRandom( i, j, pretype))
										break;
									else
										++k2;
								}
							}while(k2<7); /* Xem du so lan can phai lap lai ngau nhien khong */
							CardCount[pretype]--;
						}else 
							{
							pretype =  _leveInfo.matrix[i-1][j-1];
						}
						_squares[i][j] = new Square(Square.numToType(pretype));
						_squares[i][j].mustFall = false;
						_squares[i][j].origY = j;
						_squares[i][j].destY = j;     
						_squares[i][j].gift = Square.Gift.None;
						// While gifts remain, each square gets one with a chance of 1 in zz; a
						// gold gift (7) shows at once, and the others show after a random delay of
						// up to giftTime.
						if ( totalGift > 0 && zz>0)
						{
				 			k= MathUtils.random(1,zz);
							if (k == 1)
							{
								int k2;
								do
								{ /* tao so ngau nhien */	
									// totalGift equals the sum of the remaining gifts, so while it
									// is positive some kind is still in stock and this draw loop
									// ends.
									k2 = MathUtils.random(1,7);
								} while (gifts[k2] == 0);
								gifts[k2]--;
								totalGift--;
								_squares[i][j].visibleGift = k2;
								if (k2 == 7) /* Qua vang se xuat hien luon de de bat */
									_squares[i][j].visibleTime = 0;
								else
									_squares[i][j].visibleTime = MathUtils.random(0, giftTime);
							}
						}
					}		
				}	
			}
			// A board with no linkable pair is thrown away: the counts and gifts are restored,
			// with gold taken from targetGold, and the whole grid is rebuilt.
			if ( solutions().isEmpty() )
			{
				CardCount  = b_CardCount.clone();
				gifts[1] = _leveInfo.bTime;
				gifts[2] = _leveInfo.bRefresh;
				gifts[3] = _leveInfo.bCoin;
				gifts[4] = _leveInfo.bHint;
				gifts[5] = _leveInfo.bScore;
				gifts[6] = _leveInfo.bBoom;
				gifts[7] = _leveInfo.targetGold;
				
				totalGift = 0;
				for (i=1; i<=7; i++)
				{
					totalGift += gifts[i];
				}
				recreate = true;
			}else
				recreate = false;
		}while (recreate);
		
		// Places the gold gifts not yet assigned by making repeated passes over selectable squares
		// with no pending gift, choosing each with a chance of 1 in zz, until the remaining gold
		// count reaches zero.
		while (gifts[7] > 0  && zz > 0)
		{
			for (i = 1; i < col -1;i++)
				for (j =1; j < row -1 ;j++)
					if (isCanSelect(i,j)
						&& _squares[i][j].visibleGift == 0)
					{
						k = MathUtils.random(1,zz);
						if (k == 1)
						{
							_squares[i][j].visibleGift = 7;
							_squares[i][j].visibleTime = 0;

							gifts[7]--;
							if (gifts[7] == 0)
								return;
						}
					}
			
		}
	}
	
	/**
	 * Returns false when any of the four neighbours already has this type; neighbours that are
	 * still null are skipped. x and y must be inner cells so that x±1 and y±1 stay in range.
	 */
	private boolean validateRandom(int x, int y, int pretype){
		
		Square.Type t = Square.numToType(pretype);
		for(int i =0; i<4; i++){
			int dx = x + dX[i];
			int dy = y + dY[i];
			if(_squares[dx][dy]!=null){
				if(_squares[dx][dy].equals(t)){
					return false;
				}
			}
		}
		
		return true;
	}

	public void calcFallMovements()
	{
		switch(fallType)
		{
		case Left:
			calcFallMovements_Left();
			break;
		case Right:
			calcFallMovements_Right();
			break;
		case Top:
			calcFallMovements_Top();
			break;
		case Bottom:
			calcFallMovements_Bottom();
			break;
		case TopBottom:
			calcFallMovements_TopBottom();
			break;
			
		}
	}
	/**
	 * Scans each column bottom-up; every empty square adds 1 to destY of all squares above it, so
	 * each square ends with destY equal to the number of empties below it. Example: empties at
	 * rows 5 and 7 give the square at row 3 a destY of 2, so it lands on row 5. destY is
	 * incremented from its current value, which endAnimation sets to 0.
	 */
	public void calcFallMovements_Bottom()
	{
		// Calc FallType
		for (int x = 1; x < col; x++)
			for (int y = row - 2; y >= 1; y--)
			{
				_squares[x][y].origY = y;
				if (_squares[x][y].equals(Square.Type.sqEmpty))
					for (int k = y - 1; k >= 1; k--){
						_squares[x][k].mustFall = true;
						_squares[x][k].destY++;
					}
			}
	}

	/**
	 * Scans downwards, the mirror of the bottom rule: each empty square subtracts 1 from destY of
	 * every square below it, so squares move up by the number of empties above them.
	 */
	public void calcFallMovements_Top()
	{
		// Calc FallType
		for (int x = 1; x < col; x++)
			for (int y = 1; y < row -1; y++)
			{
				_squares[x][y].origY = y;
				if (_squares[x][y].equals(Square.Type.sqEmpty))
					for (int k = y + 1; k < row -1; k++){
						_squares[x][k].mustFall = true;
						_squares[x][k].destY--;
					}
			}
	}
	/**
	 * Splits each column at row/2, which is 5 for 11 rows. Squares from that row down move up past
	 * the empties above them, and squares above it move down past the empties below them, so both
	 * halves close toward the middle.
	 */
	public void calcFallMovements_TopBottom()
	{
		// Calc FallType
		for (int x = 1; x < col; x++)
		{
			for (int y = row / 2; y < row - 1; y++)
			{
				_squares[x][y].origY = y;
				if (_squares[x][y].equals(Square.Type.sqEmpty))
					for (int k = y + 1; k < row -1; k++){
						_squares[x][k].mustFall = true;
						_squares[x][k].destY--;
					}
			}
			for (int y = row / 2 - 1; y >= 1; y--)
			{
				_squares[x][y].origY = y;
				if (_squares[x][y].equals(Square.Type.sqEmpty))
					for (int k = y - 1; k >= 1; k--){
						_squares[x][k].mustFall = true;
						_squares[x][k].destY++;
					}
			}

		}
	}
	/**
	 * In each row, every empty square subtracts 1 from destX of each square to its right, so
	 * squares slide left by the number of empties to their left.
	 */
	public void calcFallMovements_Left()
	{
		// Calc FallType
		for (int y = 1; y < row - 1; y++)
			for (int x = 1; x < col; x++)
			{
				_squares[x][y].origX = x;
				if (_squares[x][y].equals(Square.Type.sqEmpty))
					for (int k = x + 1; k < col -1; k++){
						_squares[k][y].mustFall = true;
						_squares[k][y].destX--;
					}
			}
	}
	/**
	 * In each row, every empty square adds 1 to destX of each square to its left, so squares slide
	 * right by the number of empties to their right.
	 */
	public void calcFallMovements_Right()
	{
		// Calc FallType
		for (int y = 1; y < row -1; y++)
			for (int x = col - 2; x >= 1; x--)
			{
				_squares[x][y].origX = x;
				if (_squares[x][y].equals(Square.Type.sqEmpty))
					for (int k = x - 1; k >= 1; k--){
						_squares[k][y].mustFall = true;
						_squares[k][y].destX++;
					}
			}
	}

/////////////////////////////////////////////////////////////
	public void applyFall()
	{
		switch(fallType)
		{
		case Left:
			applyFall_Left();
			break;
		case Right:
			applyFall_Right();
			break;
		case Top:
			applyFall_Top();
			break;
		case Bottom:
			applyFall_Bottom();
			break;
		case TopBottom:
			applyFall_TopBottom();
			break;
			
		}
	}
	/**
	 * Moves squares bottom-up so the target slot, y plus destY, is already empty or vacated when a
	 * square lands there; the old slot gets a fresh empty square. Empty squares marked to fall are
	 * skipped because they carry nothing.
	 */
	public void applyFall_Bottom(){
		int x, y;
		for (x = 1; x < col - 1; x++)
			for (y = row - 2; y >= 1; y--)
				if (_squares[x][y].mustFall)
				{
					if ( _squares[x][y].equals( Square.Type.sqEmpty)==false)
					{
						int y0 = _squares[x][y].destY;
						_squares[x][y + y0] = _squares[x][y];//Canh ban dau, neu destY = 0
						_squares[x][y] = new Square(Square.Type.sqEmpty );
					}
				}
	}
	
	/**
	 * Runs top-down, the mirror of applyFall_Bottom, so squares with a negative destY move up into
	 * slots that are already cleared.
	 */
	public void applyFall_Top(){
		int x, y;
		for (x = 1; x < col - 1; x++)
			for (y = 1; y < row - 1; y++)
				if (_squares[x][y].mustFall)
				{
					if ( _squares[x][y].equals( Square.Type.sqEmpty)==false)
					{
						int y0 = _squares[x][y].destY;
						_squares[x][y + y0] = _squares[x][y];//Canh ban dau, neu destY = 0
						_squares[x][y] = new Square(Square.Type.sqEmpty);
					}
				}
	}
	
    /* Xử lý hiệu ứng rơi (xếp lại ô) */
    public void applyFall_TopBottom()
    {
    	int x, y;
    	for (x = 1; x < col - 1; x++)
            {
    			// The lower half is processed from the middle down so upward moves land in cleared
    			// slots; the upper half then goes from the middle up for its downward moves.
    			for (y = row / 2; y < row - 1; y++)
                {
                    if (_squares[x][y].mustFall)
                    {
                    	if (_squares[x][y].equals( Square.Type.sqEmpty) ==false)
                        {
                            int y0 = _squares[x][y].destY;
                            _squares[x][y + y0] = _squares[x][y];//Canh ban dau, neu destY = 0
                            _squares[x][y] = new Square(Square.Type.sqEmpty);
                        }
                    }
                }
                /*Xử lý cho nửa trên*/
                for (y =row / 2-1; y >= 1; y--)
                {
                    if (_squares[x][y].mustFall)
                    {
                    	if ( _squares[x][y].equals( Square.Type.sqEmpty)== false)
                        {
                            int y0 = _squares[x][y].destY;
                            _squares[x][y + y0] = _squares[x][y];//Canh ban dau, neu destY = 0
                            _squares[x][y] = new Square(Square.Type.sqEmpty);
                        }
                    }
                }
            }
        }
	/**
	 * Runs left to right, so each square moves into a slot on its left that has already been
	 * cleared.
	 */
	public void applyFall_Left(){
		int x, y;
		for (y = 1; y < row - 1; y++)
			for (x = 1; x < col - 1; x++)
				if (_squares[x][y].mustFall)
				{
					if ( _squares[x][y].equals( Square.Type.sqEmpty) == false)
					{
						int x0 = _squares[x][y].destX;
						_squares[x + x0][y] = _squares[x][y];//Canh ban dau, neu destY = 0
						_squares[x][y] = new Square(Square.Type.sqEmpty );
					}
				}
	}
	
	/**
	 * Runs right to left, starting at the border column, so each square moves into a slot on its
	 * right that has already been cleared.
	 */
	public void applyFall_Right(){
		int x, y;
		for (y = 1; y < row - 1; y++)
			for (x = col -1 ; x >= 1; x--)
				if (_squares[x][y].mustFall)
				{
					if ( _squares[x][y].equals( Square.Type.sqEmpty) == false)
					{
						int x0 = _squares[x][y].destX;
						_squares[x + x0][y] = _squares[x][y];//Canh ban dau, neu destY = 0
						_squares[x][y] = new Square(Square.Type.sqEmpty );
					}
				}
	}
	
/////////////////////////////////////////////////////////////
	/**
	 * Xem Ban co kieu cu da het la chua
	 *  
	 * @return true Neu da het o
	 */
	public boolean checkBoardEmpty()
	{
		int x, y;
		// Stones and empty squares do not count, so a board holding only stones counts as empty
		// here but not in checkBoardCompleteEmpty.
		for (x = 1;x < col-1; x++)
			for (y =1;y < row-1; y++)
		if  ( isCanSelect(x,y) ) {
					return false;
				
		}
		return true;
	}

	/**
	 * Xem ban co da khong con o nao (ke ca da) chua
	 * 
	 * @return true Neu tat ca cac o deu trong
	 */
	public boolean checkBoardCompleteEmpty()
	{
		int x, y;
		for (x = 1;x < col-1; x++)
			for (y =1;y < row-1; y++)
				if (!_squares[x][y].equals(Square.Type.sqEmpty))
					return false;
		return true;
	}

	/**
	 * Lap day cac o trong bang qua ngau nhien
	 */
	public void fillSpaces(){
		int x, y, jumps;
		for ( x = 1; x < col - 1; x++)
		{
			// jumps counts the empty squares from row 1 down to the first occupied one. Each new
			// square starts jumps rows higher (origY = y - jumps) and falls by destY = jumps.
			// Example: with rows 1 to 3 empty, jumps is 3, so the square at row 2 starts at row
			// -1.
			jumps = 0;
			for (y = 1; y < row - 1 && _squares[x][y].equals( Square.Type.sqEmpty); y++)
				jumps++;
			for ( y = 1; y < row - 1; y++)
				if (_squares[x][y].equals( Square.Type.sqEmpty) )
				{
					// Reuses the existing Square objects and draws their types from 1 to 7.
					_squares[x][y].setType(Square.numToType( MathUtils.random(1, 7)));
					_squares[x][y].mustFall = true;
					_squares[x][y].origY = y - jumps;
					_squares[x][y].destY = jumps;
				}
		}
	}
	/* Xem co ghep duoc hay khong
	 */
	public Match check(Coord s1, Coord s2){
		// Returns the path of coordinates linking the two squares, or an empty Match when there is
		// none.
		return isCanFindpath(s1,s2);
	}

	
	/*
	 * 	Tim mot doi co the noi
	 */
	public Match solutions(){
		// Checks each pair once by pairing every selectable square only with later squares: the
		// rest of its column, then all following columns. A square is skipped when none of its
		// neighbours is empty or of the same type, because no path can leave it. Returns the first
		// path found, or an empty Match.
		Match m = new Match();
		int x, y, i, j;
		// Duyet qua cac o
		for (x = 1; x < col -1; x++){
			for (y = 1; y < row - 1; y++){
				if(isCanSelect(x,y) ){
					if(checkCellCanHavePath(x,y)){
						// tim cac o cung loai ma co the noi voi o hien tai
						j = y + 1;
						i = x;
						if(j >= row){
							j = 0; 
							i++;
						}
						for (; i<col; i++){
							for (; j<row; j++){
								if(isCanSelect(i, j) 
										&& _squares[x][y].getType()==_squares[i][j].getType())
								{
									m = isCanFindpath(new Coord(x,y), new Coord(i,j));
									if(!m.isEmpty()){
										return m;
									}
								}
							}	
							j = 0;	
						}
					}
				}
			}
		}
		return m;
		
	}
	
	/**
	 * Shuffles the positions of the selectable squares among themselves, leaving empty squares and
	 * stones in place, until a linkable pair exists. generate must have run first, because this
	 * reads the level mode.
	 */
	public void refreshBoard(){
		
		// Lay ra cac o co the chon
		ArrayList<Integer> arrayInt = new ArrayList<Integer>();
		int i, j;
		for (i = 1; i < col -1; i++)
		for (j = 1; j < row -1; j++)
			if(isCanSelect(i,j) ){
				// Encodes each cell as row*i + j; with 11 rows, cell (3,4) becomes 37 and decodes
				// back as 37/11 = 3 and 37%11 = 4.
				arrayInt.add(row*i + j);
			}
		int x1, y1, x2, y2;
		int s, n;
		int n1 = 0;
		do{
			s = arrayInt.size();
			//Hoan doi cac o
			for (i = 0; i < s; i++){
				n = MathUtils.random(0, s-1);
				if(i != n){
					x1 = arrayInt.get(i)/row;
					y1 = arrayInt.get(i)%row;
					x2 = arrayInt.get(n)/row;
					y2 = arrayInt.get(n)%row;
					swap(x1,y1,x2,y2);
				}
			}
			n1++;
			// In Endless mode it stops after ten shuffles even if no pair is linkable; other modes
			// keep shuffling.
			if( n1==10 && _lvInfo.mode ==LevelInfo.TargetMode.Endless) return;
		}while(solutions().isEmpty());
	}
	/**
	 * Clears the fall flags, sets origX and origY to the current cell, and sets destX and destY to
	 * 0, the starting values that calcFallMovements adds to.
	 */
	public void endAnimation(){
		for (int x = 1; x < col -1; x++)
			for (int y = 1; y < row -1; y++) {
				_squares[x][y].mustFall = false;
				_squares[x][y].origY = y;
				_squares[x][y].destY = 0;
				_squares[x][y].origX = x;
				_squares[x][y].destX = 0;
			}
	}
	
	/**
	 * Prints (origY, destY) for the 8 by 8 block of cells at indexes 0 to 7.
	 */
	@Override
	public String toString(){
		String kq = new String("");
		for(int i = 0; i< 8; i++)
		{	for(int j = 0; j<8; j++){
				kq += "(" + _squares[i][j].origY + ", "  +  _squares[i][j].destY + ")  ";
			}
			kq += "\n";
		}
		return kq + "\n";
	}
	/*
	 * Xem o nay co the noi den o khac hay khong
	 * 
	 * Tra ve : true - Neu co
	 */
	private boolean checkCellCanHavePath(int x, int y) {
		// A path can only leave through an empty neighbour or end at an adjacent same-type square,
		// so this returns false when no neighbour is either. Callers pass inner cells so the
		// neighbours stay in range.
		boolean kq = false;
		for (int i = 0; i < 4; i++) {

			int tempX = x + dX[i];
			int tempY = y + dY[i];
			if (_squares[tempX][tempY].isEmpty()
					|| _squares[tempX][tempY].getType() == _squares[x][y].getType()) {
				kq = true;
				break;
			}
		}
		return kq;
	}

	/*
	 * BFS tim duong
	 * 
	 */
	public Match isCanFindpath(Coord pos1, Coord pos2) {

		// Searches only between squares of the same type; otherwise it returns an empty Match.
		if (_squares[pos1.x][pos1.y].equals(_squares[pos2.x][pos2.y].getType())) {
			
			openQueue.clear();
			resetVisit();
			// This sets level on the caller's object; level counts the straight segments used so
			// far.
			pos1.level = 0;

			openQueue.add(pos1);
			_squares[pos1.x][pos1.y].isVisit = true;
			while (!openQueue.isEmpty()) {

				Coord curNode = openQueue.poll();

				// Da toi dich thi bat dau truy vet
				if (curNode.equals(pos2)) {
					return getSolution(curNode, pos1);
				}

				// Only nodes reached with fewer than 3 segments are expanded, so a path has at
				// most three straight segments, that is, two turns.
				if (curNode.level < 3) {

					// From each node a ray is cast in each direction over empty squares, or onto
					// pos2, and each unvisited square is queued with one more segment. Visited
					// squares do not stop the ray, so cells beyond them stay reachable. The ray
					// may run along the empty border, which lets paths go round the board.
					for (int i = 0; i < 4; i++) {
						Coord tempNode = new Coord(curNode.x + dX[i], curNode.y + dY[i]);
						tempNode.preNode = curNode;
						// Duyet cac o
						while (tempNode.x >= 0 && tempNode.x < col &&
								 tempNode.y >= 0 && tempNode.y < row 
								&& (_squares[tempNode.x][tempNode.y].isEmpty() || tempNode.equals(pos2))) {
							// neu chua tham
							if (!_squares[tempNode.x][tempNode.y].isVisit) {
								tempNode.level = curNode.level + 1;
								openQueue.add(tempNode);

								// Danh dau diem da xet
								_squares[tempNode.x][tempNode.y].isVisit = true;
							}
							// Linking preNode through every step of the ray lets getSolution list
							// each square the line crosses, not just its corners.
							Coord tempNode2 = tempNode;
							tempNode = new Coord(tempNode2.x + dX[i], tempNode2.y + dY[i]);
							tempNode.preNode = tempNode2;
						}
					}
				}
			}
		}
		return new Match();
	}

	/*
	 * Tim duong di
	 */
	private Match getSolution(Coord curNode, Coord startNode) {
		// Follows preNode links from the target back to the start, so the Match lists pos2 first
		// and pos1 last. Example: linking (2,3) to (2,6) down an empty column gives (2,6), (2,5),
		// (2,4), (2,3).
		Match m = new Match();
		m.add(curNode);
		
		while(!curNode.equals(startNode)){
			m.add(curNode.preNode);
			curNode = curNode.preNode;
			
		}
			
		return m;

	}

	/*
	 * Reset visit
	 */
	private void resetVisit() {

		// Visit flags live on the squares, so each search must clear the whole grid, border
		// included, before it starts.
		for (int x = 0; x < col; x++)
			for (int y = 0; y < row; y++)
				_squares[x][y].isVisit = false;
	}
	/*
	 * Xem o nay co chon duoc khong
	 */
	public boolean isCanSelect(int x, int y){
		
		// Stones fill a cell but cannot be picked or linked.
		return !_squares[x][y].equals( Square.Type.sqEmpty) 
				&& !_squares[x][y].equals(Square.Type.stone);
	}

	/*
	 * Tim o co cung loai
	 */
	public Coord findAnotherSameType(Coord cSame) {
		// Returns the last inner cell, scanning column by column, whose square compares equal to
		// the one at cSame, or (-1, -1) when there is none.
		Coord kq = new Coord(-1, -1);
		for (int x = 1; x < col -1; x++)
			for (int y = 1; y < row -1; y++) {
				if((x != cSame.x || y != cSame.y) 
					&& _squares[x][y].equals(_squares[cSame.x][cSame.y]))
				{
					kq = new Coord(x, y);
				}
					
			}
		return kq;
	}

	/*
	 * Them o moi trong che do endless
	 * 
	 * Tra ve: true neu ban co da day
	 */
	public boolean randomEndless() {
		// Returns true without adding anything when totalCell already counts 72 squares. Otherwise
		// it adds one square, or five when fewer than 10 are on the board, and returns false.
		boolean kq = false;
		if (totalCell >= 72)
		{
			kq = true;
		}
		else {
			int dem =1;
			if(totalCell<10)
				dem = 5;
			for (int j = 0; j < dem; j++)
			{
				// chiso is the number of free inner cells. Each empty cell in a pass is picked
				// with a chance of 1 in chiso, and passes repeat until one is placed; with 70
				// squares on the board each empty cell has a 1 in 2 chance.
				int chiso = 72 - totalCell;
				boolean onlyOne = true;
				do {
					for (int x = 1; x < col - 1; x++) {
						for (int y = 1; y < row - 1; y++) {
							if (_squares[x][y].isEmpty() && MathUtils.random(1,
									chiso) == chiso) {
								// Types are drawn from 1 to 20, and a roll of 21 becomes 33, the
								// same type number that randomRock places.
								int typeCell = MathUtils.random(1,21);
								if(typeCell==21)
									typeCell = 33;
								totalCell++;
								_squares[x][y] = new Square(Square.numToType(typeCell));
								_squares[x][y].mustFall = false;
								_squares[x][y].origY = y;
								_squares[x][y].destY = 0;
								_squares[x][y].gift = Square.Gift.None;
								// One square in seven gets a delayed gift; the loop rejects draws
								// until k2 is 2, 4, 5 or 6, and the gift shows after a random
								// delay of 0 to 20.
								if(MathUtils.random(1,7) == 1)
								{
									int k2;
									do
									{ /* tao so ngau nhien */	
										k2 = MathUtils.random(1,7);
									} while (k2 !=2 &&  k2 <4 || k2> 6);
									
									
									_squares[x][y].visibleGift = k2;
									_squares[x][y].visibleTime = MathUtils.random(0, 20);
								}
								onlyOne = false;
								break;
							}
						}
						if (onlyOne == false)
							break;
					}
				} while (onlyOne);
				if(j>=dem-1) {
					break;
				}
			}
		}
		return kq;
	}
	/**
	 * Places one type 33 square on a random empty cell, using the same 1-in-free-cells scan as
	 * randomEndless, while the board has room and the level still has rocks left; each placement
	 * uses up one of nRock.
	 */
	public void randomRock(){
		if (totalCell < 72 && _lvInfo.nRock > 0)
		{
			int j;
			int k;
			int chiso = 72 - totalCell;
			boolean onlyOne = true;
			do {
				for (j = 1; j < col -1; j++) {
					for (k = 1; k < row -1; k++)
						if (_squares[j][k].isEmpty() && MathUtils.random(1,chiso) == chiso)
						{
							int typeCell = 33;
							totalCell++;
							_squares[j][k] = new Square(Square.numToType(typeCell));
							_squares[j][k].mustFall = false;
							_squares[j][k].origY = k;
							_squares[j][k].destY = 0;
							_squares[j][k].gift = Square.Gift.None;
							_lvInfo.nRock--;
							onlyOne = false;
							break;
						}
					if (onlyOne == false)
						break;
				}
			} while (onlyOne);

		}
	}
	/**
	 * Advances gift timers by pTime on every occupied inner square. A pending gift (visibleGift
	 * not 0) counts up until visibleTime is passed and is then set as the square's gift with a
	 * lifetime in maxTime. A square with visibleGift 0 and an active gift counts timer up to
	 * maxTime and then loses the gift.
	 */
	public void decreaseTime(double pTime) {
		int x, y;
		for (x = 1; x < col - 1; x++)
			for (y = 1; y < row-1; y++)
			{
				if ( _squares[x][y].isEmpty()==false)
				{
					if (_squares[x][y].visibleGift != 0)
					{
						_squares[x][y]._aminVisible += pTime;
						// Gold gets a random lifetime around timeCollectGold, for example 15 to 32
						// for a value of 20, or 8 to 13 for a value of 8. The listed level and
						// gift pairs get a fixed 80, and any other gift adds 0.35 per level to
						// maxTime, which is 3.5 at level 10.
						if (_squares[x][y]._aminVisible > _squares[x][y].visibleTime)
						{
							int visibleGift = _squares[x][y].visibleGift;
							_squares[x][y].setGift(Square.numToGift(visibleGift));
							/* Day qua hoac co thoi gian hoa qua vang xuat hien */
							if (visibleGift == 7)
							{
								if (_lvInfo.timeCollectGold > 10)
									_squares[x][y].maxTime = MathUtils.random( _lvInfo.timeCollectGold - 5,
											_lvInfo.timeCollectGold + 12);
								else
									_squares[x][y].maxTime = MathUtils.random(_lvInfo.timeCollectGold,
											_lvInfo.timeCollectGold + 5);
							}
							else if (
								(_lvInfo.level == 2 && visibleGift ==  3) ||
								(_lvInfo.level == 4 && visibleGift ==  5) ||
								(_lvInfo.level == 5 && visibleGift ==  4) ||
								(_lvInfo.level == 6 && visibleGift ==  1) ||
								(_lvInfo.level == 7 && visibleGift ==  2) ||
								(_lvInfo.level == 8 && visibleGift ==  6)
								)
								_squares[x][y].maxTime = 80;
							else
								_squares[x][y].maxTime += 0.35 * (_lvInfo.level);

						}
						
					}
					else  if ( _squares[x][y].gift != Square.Gift.None)
					{
						if (_squares[x][y].timer < _squares[x][y].maxTime)
							_squares[x][y].timer += pTime;
						else {
							// When a gold gift expires, bGold in the level info is lowered as
							// well.
							if(_squares[x][y].gift == Square.Gift.Gold)
								_lvInfo.bGold--;
							_squares[x][y].gift = Square.Gift.None;
						}
					}
				}
			}
	}
	
	

}
