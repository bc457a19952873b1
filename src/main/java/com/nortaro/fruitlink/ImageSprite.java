/*
 * Plays a looping frame animation built from every atlas sprite sharing one name, as an IEffect.
 * render adds the frame delta and steps as many frames as that time covers. Each time the last
 * frame wraps to the first, nRepeat is counted down, and isFinish turns true once the count
 * reaches zero.
 */
package com.nortaro.fruitlink;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

import java.util.List;

public class ImageSprite implements IEffect{
	private Array<Sprite> skeleton;
	private float _frameLength;
	private List<Float> _lstFrameLength;
	private float animationElapsed = 0;
	private int currentFrame = 0;
	private PikachuApp _game;
	private int _x, _y;
	private int nRepeat;
	
	public ImageSprite(PikachuApp game, TextureAtlas atlas, String pack, 
			int x, int y, float frameLength){
		_game = game;
		_x = x;
		_y = y;
		skeleton = atlas.createSprites(pack);
		for(int i = 0; i < skeleton.size; i++){
			skeleton.get(i).setPosition(_x, _y);
		}
		
		_frameLength = frameLength;
		// With this repeat count, the animation finishes only after 999999 loops unless
		// setRepeatTime changes it.
		nRepeat = 999999;
	}
	
	public ImageSprite(PikachuApp game, TextureAtlas atlas, String pack, 
			int x, int y, float frameLength, int repeat){
		_game = game;
		_x = x;
		_y = y;
		skeleton = atlas.createSprites(pack);
		for(int i = 0; i < skeleton.size; i++){
			skeleton.get(i).setPosition(_x, _y);
		}
		
		_frameLength = frameLength;
		nRepeat = repeat;
	}
	
	public ImageSprite(PikachuApp game, TextureAtlas atlas, String pack, int x, int y, List<Float> lstFrameLength){
		_game = game;
		_x = x;
		_y = y;
		skeleton = atlas.createSprites(pack);
		for(int i = 0; i < skeleton.size; i++){
			skeleton.get(i).setPosition(_x, _y);
		}	
		// Frame lengths are indexed by frame. The list needs at least one entry per sprite, since
		// render looks up the length of each frame it reaches.
		_lstFrameLength = lstFrameLength;
		_frameLength = _lstFrameLength.get(currentFrame);
		nRepeat = 999999;
	}
	
	public void render(){
		SpriteBatch batch = _game.getSpriteBatch();
		animationElapsed += Gdx.graphics.getDeltaTime();
		// This is a loop so that a long delay skips frames. With 0.1 s frames and 0.25 s
		// accumulated, two frames advance and 0.05 s carries over.
		while(animationElapsed > _frameLength){
			animationElapsed -= _frameLength;
			if(currentFrame == skeleton.size - 1){
				currentFrame = 0;
				nRepeat--;
			}
			else currentFrame ++;
			
			if(_lstFrameLength != null){
				_frameLength = _lstFrameLength.get(currentFrame);
			}
		}
		skeleton.get(currentFrame).draw(batch);
	}
	
	public boolean isFinish(){
		return nRepeat <= 0;
	}
	
	public void setPosition(int x, int y){
		_x = x;
		_y = y;
		for(int i = 0; i < skeleton.size; i++){
			skeleton.get(i).setPosition(_x, _y);
		}	
	}
	
	public void setRepeatTime(int repeat){
		this.nRepeat = repeat;
	}
}
