/*
 * Holds one level's settings and its starting board, filled by Load from XML. Load uses the
 * downloaded level text when the game returns some and it parses; otherwise it reads the bundled
 * levels/Level<n>.xml. Each field comes from its own child element, and rows Row0 to Row8 fill the
 * board grid.
 */
package com.nortaro.fruitlink;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.SerializationException;
import com.badlogic.gdx.utils.XmlReader;

public class LevelInfo {
	public int level;
	public TargetMode mode;			
	public int total;
	public double time;
	public int numberType;	
	public Board.FallType fallType;
	public int nRock;
	public int bonus;
	public int nStar1;
	public int nStar2;
	public int nStar3;
	public int bScore;
	public int bCoin;
	public int bRefresh;
	public int bHint;
	public int bTime;
	public int bBoom;
	public int bGold;
	public int targetGold;
	public int timeCollectGold;
	public int[][] matrix;
	
	public LevelInfo(){
		// Indexed [column][row]: 8 columns, with room for 10 rows.
		matrix = new int[8][10];
	}
	
	public enum TargetMode{
		Time,
		Score, 			
		Gold,
		TimeGold,
		ScoreGold,
		Collect,
		FreeStyle,
		Endless
	}
	
	public void Load(PikachuApp app, int _level){
		try {
			XmlReader.Element xml_element;
			XmlReader xml = new XmlReader();
			
			String content = app.readUpdateLevel(_level);
			// An empty string means there is no downloaded copy. A downloaded copy that fails to
			// parse also falls back to the bundled file.
			if(content.equals("")){
				FileHandle stream = Gdx.files.internal("levels/Level" + _level + ".xml");
				xml_element = xml.parse(stream);
			}else{
				try{
					xml_element = xml.parse(content);
				}catch (Exception e) {
					FileHandle stream = Gdx.files.internal("levels/Level" + _level + ".xml");
					xml_element = xml.parse(stream);
				}
			}

			level = Integer.parseInt(xml_element.getChildByName("Level").getText());
			time  = Double.parseDouble(xml_element.getChildByName("Time").getText());
			// The Target text must exactly match a TargetMode constant name, such as 'ScoreGold',
			// or valueOf throws.
			mode = TargetMode.valueOf(xml_element.getChildByName("Target").getText());
			total = Integer.parseInt(xml_element.getChildByName("Total").getText());
			numberType = Integer.parseInt(xml_element.getChildByName("Type").getText());
			fallType = Board.numToFallType(Integer.parseInt(xml_element.getChildByName("Fall").getText()));
			nRock = Integer.parseInt(xml_element.getChildByName("Rock").getText());
			nStar1 = Integer.parseInt(xml_element.getChildByName("Star1").getText());
			nStar2 = Integer.parseInt(xml_element.getChildByName("Star2").getText());
			nStar3 = Integer.parseInt(xml_element.getChildByName("Star3").getText());
			bScore = Integer.parseInt(xml_element.getChildByName("BScore").getText());
			bCoin = Integer.parseInt(xml_element.getChildByName("BCoin").getText());
			bRefresh = Integer.parseInt(xml_element.getChildByName("BRefresh").getText());
			bHint = Integer.parseInt(xml_element.getChildByName("BHint").getText());
			bTime = Integer.parseInt(xml_element.getChildByName("BTime").getText());
			bBoom = Integer.parseInt(xml_element.getChildByName("Boom").getText());
			bGold = Integer.parseInt(xml_element.getChildByName("BGold").getText());
			bonus     = Integer.parseInt(xml_element.getChildByName("Bonus").getText());
			targetGold = Integer.parseInt(xml_element.getChildByName("TargetGold").getText());
			timeCollectGold = Integer.parseInt(xml_element.getChildByName("TimeGold").getText());
								
			for(int i = 0; i < 9; i++){
				// Each row is a comma-separated list whose first 8 values are stored by column.
				// For example, Row2 '1,0,3,...' gives matrix[0][2] = 1 and matrix[2][2] = 3.
				String [] arTemp = xml_element.getChildByName("Row" + i).getText().split(",");
				for(int j = 0; j < 8; j++){
					matrix[j][i] = Integer.parseInt(arTemp[j]);
				}
			}
			
		} 
		catch (SerializationException e) {
			// Only a SerializationException is caught, and the fields then keep their earlier
			// values. Number and enum errors propagate to the caller.
			e.printStackTrace();
		}
	}
	
}
